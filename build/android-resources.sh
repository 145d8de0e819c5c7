#!/usr/bin/env bash
# Android part of the Maven build (called by maven-antrun-plugin in generate-sources):
# unpacks every AAR dependency, puts its classes on the class path (target/classes),
# compiles the app's and the libraries' resources with Debian's aapt into target/resources.ap_
# and writes R for the app and for each library package that has resources.
# Arguments: project dir, framework-res.apk, the dependency files (one per line).
set -euo pipefail
base=$1; framework=$2; deps=$3
target=$base/target
app_package=com.tellatec.WebexpensesUI3
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r"

res_dirs=(); asset_dirs=(); aars=()
[ -d "$base/src/main/res" ] && res_dirs+=(-S "$base/src/main/res")
[ -d "$base/src/main/assets" ] && asset_dirs+=(-A "$base/src/main/assets")

while IFS= read -r file; do
    case "$file" in *.aar) ;; *) continue ;; esac
    rel=${file#*/repository/}; version_dir=$(dirname "$rel"); artifact_dir=$(dirname "$version_dir")
    name=$(dirname "$artifact_dir" | tr / .)_$(basename "$artifact_dir")_$(basename "$version_dir")
    dir=$target/aar/$name
    if [ ! -f "$dir/.unpacked" ]; then
        rm -rf "$dir"; mkdir -p "$dir"
        unzip -qo "$file" -d "$dir"
        if [ -d "$dir/res" ]; then
            # aapt 1 rejects <id> tags, format= on android: attributes and forward @id references
            find "$dir/res" -name '*.xml' -exec sed -i -E \
                -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
                -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
                -e 's#<attr format="[^"]*"[[:space:]]+(name="android:)#<attr \1#g' {} +
            find "$dir/res" -path '*layout*' -name 'material_*.xml' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
        fi
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/MANIFEST.MF' 'module-info.class'
        done
        touch "$dir/.unpacked"
    fi
    aars+=("$dir")
    [ -d "$dir/res" ] && res_dirs+=(-S "$dir/res")
    [ -d "$dir/assets" ] && asset_dirs+=(-A "$dir/assets")
done <<< "$deps"

rgen=$target/generated-sources/r
rm -rf "$rgen"; mkdir -p "$rgen"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    "${res_dirs[@]}" "${asset_dirs[@]}" -J "$rgen" -F "$target/resources.ap_"

# The app's R with open nested classes: each library's R extends them, so library code finds its ids.
app_r=$rgen/${app_package//.//}/R.java
sed -i 's/public static final class/public static class/' "$app_r"
types=$(grep -o 'public static class [a-z]*' "$app_r" | awk '{print $4}')
for dir in "${aars[@]}"; do
    [ -s "$dir/R.txt" ] || continue
    package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$package" ] && [ "$package" != "$app_package" ] || continue
    out=$rgen/${package//.//}/R.java
    [ -f "$out" ] && continue
    mkdir -p "$(dirname "$out")"
    {
        echo "package $package;"
        echo "public final class R {"
        for type in $types; do
            echo "    public static final class $type extends $app_package.R.$type {}"
        done
        echo "}"
    } > "$out"
done
