/*
 * Uses each constant's name as the key of one Intent extra. toIntent stores a value under that
 * key, and fromIntent reads it back only when the stored object has the requested class.
 * copyToIntent combines the two to move one extra from one Intent to another.
 */
package com.tellatec.WebexpensesUI3.rewrite.enums;

import android.content.Intent;
import android.os.Bundle;

import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;

public enum IntentKeys {

    CC_IMPORT_ID_LIST,
    CC_ITEM,
    CC_MATCHED_RECEIPT_PK;

    /**
     * Long[], Long and ClaimItemDbm are stored with their own putExtra overloads. Any other value,
     * an Integer for example, is stored as its toString() text, so a later read with Integer.class
     * returns null; a null value is stored as a null String.
     */
    public <T> void toIntent(Intent intent, T value) {
        if (intent == null) {
            return;
        }

        if (value instanceof Long[]) {
            intent.putExtra(this.toString(), (Long[]) value);
        } else if (value instanceof Long) {
            intent.putExtra(this.toString(), (Long) value);
        } else if (value instanceof ClaimItemDbm) {
            intent.putExtra(this.toString(), (ClaimItemDbm) value);
        } else {
            intent.putExtra(this.toString(), value != null ? value.toString() : null);
        }
    }

    public<T> T fromIntent(Intent intent, Class<T> clazz) {
        if (intent == null) {
            return null;
        }
        return fromIntent(intent.getExtras(), clazz);
    }

    /**
     * clazz.isInstance makes a stored value of another type return null instead of throwing
     * ClassCastException.
     */
    public <T> T fromIntent(Bundle extras, Class<T> clazz) {
        if (extras == null || !extras.containsKey(this.toString())) {
            return null;
        }
        Object val = extras.get(this.toString());
        if (clazz.isInstance(val)) {
            return (T) val;
        }

        return null;
    }

    /**
     * If the stored value does not match clazz, fromIntent returns null and toIntent then writes a
     * null String under the key. For example, a Long copied with String.class arrives as null.
     */
    public <T> void copyToIntent(Intent originalIntent, Intent newIntent, Class<T> clazz) {
        if (originalIntent == null || newIntent == null || !hasValue(originalIntent)) {
            return;
        }
        toIntent(newIntent, fromIntent(originalIntent, clazz));
    }

    /**
     * True whenever the key is present, even when the value stored under it is null.
     */
    public boolean hasValue(Intent intent) {
        return intent != null && intent.getExtras() != null && intent.getExtras().containsKey(this.toString());

    }
}
