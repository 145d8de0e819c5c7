/*
 * Sends a receipt photo to the Google Cloud Vision annotate endpoint and turns the reply into
 * candidate values for the expense form. doVision compresses the bitmap and shrinks it if needed,
 * and getAnnotations posts it with text and logo detection. Each paragraph of the first page then
 * becomes a VisionParagraphBox whose parsers extract dates, amounts and descriptions. The same
 * pass builds MetaVisionData, which goes with the top logo to a category prediction call. Results
 * are kept in fields and read through the getters, so doVision must run first; until then most
 * getters return null.
 */
package com.tellatec.WebexpensesUI3.vision;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.util.Log;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.vision.v1.Vision;
import com.google.api.services.vision.v1.VisionRequest;
import com.google.api.services.vision.v1.VisionRequestInitializer;
import com.google.api.services.vision.v1.model.AnnotateImageRequest;
import com.google.api.services.vision.v1.model.AnnotateImageResponse;
import com.google.api.services.vision.v1.model.BatchAnnotateImagesRequest;
import com.google.api.services.vision.v1.model.BatchAnnotateImagesResponse;
import com.google.api.services.vision.v1.model.Block;
import com.google.api.services.vision.v1.model.EntityAnnotation;
import com.google.api.services.vision.v1.model.Feature;
import com.google.api.services.vision.v1.model.Image;
import com.google.api.services.vision.v1.model.Page;
import com.google.api.services.vision.v1.model.Paragraph;
import com.google.api.services.vision.v1.model.Symbol;
import com.google.api.services.vision.v1.model.TextAnnotation;
import com.google.api.services.vision.v1.model.Word;
import com.google.common.io.BaseEncoding;
import com.tellatec.WebexpensesUI3.ExpClaimItemsAddEditActivity;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.CategoryPredictionResponseWsm;
import com.tellatec.WebexpensesUI3.util.ImageUtil;
import com.tellatec.WebexpensesUI3.vision.meta.MetaBlock;
import com.tellatec.WebexpensesUI3.vision.meta.MetaParagraph;
import com.tellatec.WebexpensesUI3.vision.meta.MetaVisionData;
import com.tellatec.WebexpensesUI3.vision.selectableValues.VisionSelectableDateValue;
import com.tellatec.WebexpensesUI3.vision.selectableValues.VisionSelectableValueBase;
import com.tellatec.WebexpensesUI3.ws.WSFetchAndUploadHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VisionEngine {
    /**
     * Header names that the request initializer sets on each Vision request, so the service can
     * identify the calling app by package name and signing-certificate SHA-1.
     */
    private static final String ANDROID_CERT_HEADER = "X-Android-Cert";
    private static final String ANDROID_PACKAGE_HEADER = "X-Android-Package";

    private final ExpClaimItemsAddEditActivity autoVisionActivity;
    private final AutoVisionService autoVisionService;
    /**
     * Per tag type, the paragraph boxes that yielded at least one value. VisionParagraphBox
     * appends to these lists itself, so each tag type needs a list here before boxes are built;
     * hasResultValues reads them.
     */
    Map<VisionTagType, List<VisionParagraphBox>> visionTagBlocks = new HashMap<>();
    /**
     * Per tag type, the deduplicated values ranked by their own comparator. It is filled only when
     * doVision finds tags and is read through getTypeValuesList.
     */
    private Map<VisionTagType, List<VisionSelectableValueBase>> scoredVisionValueMap = new HashMap<>();
    List<VisionParagraphBox> allBlocks = new ArrayList<>();
    /**
     * Set to true once any paragraph of the current image yields a value for some tag type; reset
     * at the start of each parse.
     */
    private boolean hasTags = false;
    private MetaVisionData metaVisionData = null;
    private String logoDescription = null;
    private Float logoConfidence = null;
    private String predictedCategoryName = null;
    private Long predictedCategoryId = null;
    private List<PossibleCurrency> possibleCurrencies = null;

    VisionEngine(ExpClaimItemsAddEditActivity activity, AutoVisionService service) {
        autoVisionActivity = activity;
        autoVisionService = service;
    }

    /**
     * Returns true only when the image had text and at least one paragraph parsed into a tag
     * value. It returns false when there is no full-text annotation or nothing parsed. Any
     * failure, including the network calls and category prediction, is logged and rethrown as a
     * plain Exception with a fixed message, so callers lose the original type. The Vision request
     * runs synchronously through execute, so this must be called off the Android main thread.
     */
    boolean doVision(Bitmap originalBitmap) throws Exception {
        try {
            // Ratios of original to sent pixel size. They stay 1 when the image is sent unchanged,
            // and VisionParagraphBox multiplies returned coordinates by them to map boxes back
            // onto the original bitmap.
            Float xScaleFactor = 1.0f;
            Float yScaleFactor = 1.0f;

            // Convert photo to byte array
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // Encoded first at full quality only to measure its byte size; this stream is sent as
            // it is unless the shrink below applies.
            originalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

            int sentWidth = originalBitmap.getWidth();
            int sentHeight = originalBitmap.getHeight();

            // need to shrink image if it's larger than 500kb!
            if (outputStream.size() > 500000) {
                boolean modified = false;
                int newWidth = 0;
                int newHeight = 0;
                // Width is checked first: an image wider than 800 is scaled to width 800 with its
                // aspect ratio kept; otherwise an image taller than 800 is scaled to height 800.
                // An image within 800 by 800 is sent unchanged even when it is over the size
                // limit. Example: 3000 by 4000 gives scaleFactor 4000/3000 ≈ 1.333, newHeight
                // (int)(1.333 × 800) = 1066 and newWidth 800.
                int requiredSize = 800;
                float scaleFactor = 1f;
                if (originalBitmap.getWidth() > requiredSize) {
                    scaleFactor = Float.valueOf((float) originalBitmap.getHeight() / originalBitmap.getWidth());
                    modified = true;
                    newHeight = (int) (scaleFactor * requiredSize);
                    newWidth = (int) requiredSize;
                } else if (originalBitmap.getHeight() > requiredSize) {
                    scaleFactor = Float.valueOf((float) originalBitmap.getWidth() / originalBitmap.getHeight());
                    modified = true;
                    newWidth = (int) (scaleFactor * requiredSize);
                    newHeight = (int) requiredSize;
                }

                if (modified) {
                    // get scale factors so that later we can see if any of the vision groups are within
                    // bounding boxes later in the processing.
                    yScaleFactor = originalBitmap.getHeight() / (float) newHeight;
                    // In the 3000 by 4000 example, yScaleFactor is 4000/1066 ≈ 3.752 and
                    // xScaleFactor is 3000/800 = 3.75; truncating newHeight is what makes the two
                    // differ slightly.
                    xScaleFactor = originalBitmap.getWidth() / (float) newWidth;

                    // The full-quality bytes are discarded and replaced by the resized image at
                    // JPEG quality 90. The resized bitmap is recycled right after encoding, so
                    // only its recorded width and height are kept, for MetaVisionData.
                    outputStream = new ByteArrayOutputStream();
                    Bitmap modifiedBitmap = ImageUtil.resizeImage(originalBitmap, newWidth, newHeight);
                    modifiedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                    sentWidth = modifiedBitmap.getWidth();
                    sentHeight = modifiedBitmap.getHeight();
                    modifiedBitmap.recycle();
                }
            }

            byte[] visionImageBitmapBytes = outputStream.toByteArray();

            // Encode bitmap to base64
            final Image base64EncodedImage = new Image();
            base64EncodedImage.encodeContent(visionImageBitmapBytes);

            // Call the Google Vision service to analyse image with the desired Features
            List<AnnotateImageResponse> responses = getAnnotations(base64EncodedImage);

            // Only one image is sent, so the first response holds all results. A null full-text
            // annotation means no text was found, and the method reports false without parsing or
            // predicting.
            TextAnnotation textAnnotation = responses.get(0).getFullTextAnnotation();
            if (textAnnotation == null)
                return false;

            // Only the first page is read.
            Page page = textAnnotation.getPages().get(0);

            hasTags = false;
            VisionSelectableValueBase closestDateValue = null;

            // Per tag type, values keyed by their parsed value. The same value found in several
            // paragraphs is kept once, as its first occurrence in block and paragraph order.
            Map<VisionTagType, Map<Object, VisionSelectableValueBase>> rawVisionValueMap = new HashMap<>();

            // Sized to the image actually sent, not to the original bitmap.
            metaVisionData = new MetaVisionData(sentWidth, sentHeight);

            for (Block block : page.getBlocks()) {
                MetaBlock metaBlock = new MetaBlock(block);

                for (Paragraph paragraph : block.getParagraphs()) {
                    String paragraphText = getParagraphText(paragraph);

                    metaBlock.addParagraph(new MetaParagraph(paragraph, paragraphText));

                    // Fix bounding box position according to scale factors.
                    VisionParagraphBox paragraphBox = new VisionParagraphBox(paragraph, paragraphText, xScaleFactor, yScaleFactor, visionTagBlocks, originalBitmap.getHeight(), originalBitmap.getWidth());

                    // Only add the block if one of the values can be parsed from said block.
                    if (paragraphBox.isHasPossibleType()) {
                        hasTags = true;

                        for (VisionTagType visionTagType : VisionTagType.values()) {
                            // make sure there is a map of values for every tag type.
                            if (!rawVisionValueMap.containsKey(visionTagType))
                                rawVisionValueMap.put(visionTagType, new HashMap<Object, VisionSelectableValueBase>());

                            // if the paragraph has a parsable value within regex add it to the map of values
                            if (paragraphBox.hasPossibleType(visionTagType)) {
                                for (VisionSelectableValueBase value : paragraphBox.getTypeValues(visionTagType)) {
                                    // if the value has already been defined, skip
                                    if (rawVisionValueMap.get(visionTagType).containsKey(value.getValue()))
                                        continue;

                                    // if there is no entry yet for the value add it
                                    rawVisionValueMap.get(visionTagType).put(value.getValue(), value);

                                    // specific requirement if its a date field to flag closest date.
                                    if (visionTagType == VisionTagType.DATE) {
                                        // Worked cases: the current choice is a future date 2 days
                                        // off and a past date 10 days off arrives, so the past one
                                        // replaces it. The current choice is past and 10 days off
                                        // and a future date 1 day off arrives, so it stays,
                                        // because the last clause needs value.getPast() when the
                                        // current choice is past. Equal dateDiff keeps the earlier
                                        // value.
                                        if (closestDateValue == null ||
                                                // a past date wins over a future one
                                                (!closestDateValue.getPast() && value.getPast()) ||
                                                // otherwise a smaller distance from today's date wins
                                                ((!closestDateValue.getPast() || value.getPast()) &&
                                                        value.getDateDiff() < closestDateValue.getDateDiff())) {

                                            closestDateValue = value;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                metaVisionData.addBlock(metaBlock);
            }

            // Only the first logo annotation is used. When the list is absent, the logo fields
            // keep whatever values they held before.
            List<EntityAnnotation> softwareLogoAnnotation = responses.get(0).getLogoAnnotations();

            if (softwareLogoAnnotation != null) {
                logoConfidence = softwareLogoAnnotation.get(0).getScore();
                logoDescription = softwareLogoAnnotation.get(0).getDescription();
            }

            WSFetchAndUploadHelper wsFetchAndUploadHelper = new WSFetchAndUploadHelper();
            // Category prediction runs even when no tags were found, using the layout JSON and the
            // logo fields.
            CategoryPredictionResponseWsm predictedCategory = wsFetchAndUploadHelper.predictCategory(metaVisionData.toJson(), logoDescription, logoConfidence);
            setPredictedCategory(predictedCategory);

            // local regex match for some currency symbols
            possibleCurrencies = PossibleCurrencyAnalyser.getPossibleCurrencies(textAnnotation.getText());

            // if there are any tags parsed into text areas on the screen then select most appropriate values and add to scoredVisionValueMap
            if (hasTags) {
                /* now that we have all the dates go through and flag closest */
                if (hasResultValues(VisionTagType.DATE) && closestDateValue != null)
                    ((VisionSelectableDateValue) rawVisionValueMap.get(VisionTagType.DATE).get(closestDateValue.getValue())).setClosestDate(true);

                // generate list of possible candidates per vision type.
                // will be sorted based on given rank.
                for (VisionTagType visionTagType : VisionTagType.values()) {
                    // For each tag type with values, the deduplicated values are copied into a
                    // list and sorted using the first value itself as the Comparator, so the value
                    // classes must implement Comparator. The closest-date flag is set before this
                    // sorting, and the ranked list is what getTypeValuesList returns.
                    if (rawVisionValueMap.containsKey(visionTagType) && !rawVisionValueMap.get(visionTagType).isEmpty()) {
                        Collection<VisionSelectableValueBase> visionValuesCollection = rawVisionValueMap.get(visionTagType).values();

                        ArrayList<VisionSelectableValueBase> collectionValueList = new ArrayList(visionValuesCollection);

                        if (collectionValueList.size() > 0)
                            Collections.sort(collectionValueList, (Comparator) collectionValueList.get(0));

                        scoredVisionValueMap.put(visionTagType, collectionValueList);
                    }
                }

                return true;
            }
        } catch (GoogleJsonResponseException e) {
            // GoogleJsonResponseException is a subclass of IOException, so it must be caught
            // first; its content holds the service's error body. Unlike the other two branches,
            // this one is not passed to ErrorLogger.
            Log.e("do-vision", "failed to make API request because " + e.getContent());
            e.printStackTrace();
            throw new Exception("Receipt API vision data extraction failed.");
        } catch (IOException e) {
            ErrorLogger.log(e, "Error processing vision - API IOException");
            Log.e("do-vision", "failed to make API request because of other IOException " + e.getMessage());
            e.printStackTrace();
            throw new Exception("Receipt vision data extraction failed.");
        } catch (Exception e) {
            ErrorLogger.log(e, "Error processing vision");
            Log.e("do-vision", String.format("Error processing vision: %s", e.getMessage()));
            e.printStackTrace();
            throw new Exception("Receipt vision data extraction failed.");
        }

        // Reached only when the image had text but no paragraph parsed into a tag value.
        return false;
    }

    /**
     * Rebuilds paragraph text symbol by symbol from the detected breaks. SPACE and SURE_SPACE
     * become a space; EOL_SURE_SPACE, LINE_BREAK, UNKNOWN and UNRECOGNIZED become a newline;
     * HYPHEN becomes a hyphen; any other break type adds nothing. Example: symbols "1" and "0"
     * with SPACE after "0", then "E", "U", "R" with LINE_BREAK after "R", give "10 EUR\n", which
     * the final trim turns into "10 EUR".
     */
    private String getParagraphText(Paragraph paragraph) {
        StringBuilder paragraphStringBuilder = new StringBuilder();

        for (Word word : paragraph.getWords()) {
            for (Symbol symbol : word.getSymbols()) {
                // The text in the paragraph includes 99% of space detections but not a lot of new lines so add new lines
                paragraphStringBuilder.append(symbol.getText());

                if (null != symbol && null != symbol.getProperty() && null != symbol.getProperty().getDetectedBreak()) {
                    String breakType = symbol.getProperty().getDetectedBreak().getType();

                    switch (breakType) {
                        case "SPACE":
                            paragraphStringBuilder.append(" ");
                            break;

                        case "SURE_SPACE":
                            paragraphStringBuilder.append(" ");
                            break;

                        case "EOL_SURE_SPACE":
                            paragraphStringBuilder.append("\n");
                            break;

                        case "LINE_BREAK":
                            paragraphStringBuilder.append("\n");
                            break;

                        case "UNKNOWN":
                            paragraphStringBuilder.append("\n");
                            break;

                        case "UNRECOGNIZED":
                            paragraphStringBuilder.append("\n");
                            break;

                        case "HYPHEN":
                            paragraphStringBuilder.append("-");
                            break;
                    }
                }
            }
        }

        return paragraphStringBuilder.toString().trim();
    }

    /**
     * Builds a Vision client with an API-key initializer and sends one batch holding one image
     * request with document-text and logo detection. It returns the per-image responses in request
     * order. execute makes the network call on the calling thread.
     */
    private List<AnnotateImageResponse> getAnnotations(final Image base64EncodedImage) throws IOException {
        HttpTransport httpTransport = AndroidHttp.newCompatibleTransport();
        GsonFactory jsonFactory = GsonFactory.getDefaultInstance();

        // Runs for every request the client makes. After the superclass adds the key, it sets the
        // app package name and the lowercase hex SHA-1 of the signing certificate; that digest can
        // be null when the certificate cannot be read.
        VisionRequestInitializer requestInitializer = new VisionRequestInitializer(VisionKey.API_KEY) {
            @Override
            protected void initializeVisionRequest(VisionRequest<?> visionRequest)
                    throws IOException {
                super.initializeVisionRequest(visionRequest);

                String packageName = autoVisionActivity.getPackageName();
                visionRequest.getRequestHeaders().set(ANDROID_PACKAGE_HEADER, packageName);

                String sig = getSignature(autoVisionActivity.getPackageManager(), packageName);

                visionRequest.getRequestHeaders().set(ANDROID_CERT_HEADER, sig);
            }
        };

        Vision.Builder builder = new Vision.Builder(httpTransport, jsonFactory, null);
        builder.setVisionRequestInitializer(requestInitializer);
        Vision vision = builder.build();

        BatchAnnotateImagesRequest batchAnnotateImagesRequest =
                new BatchAnnotateImagesRequest();
        // The double-brace blocks create anonymous ArrayList subclasses filled in their
        // initializers. The outer list holds exactly one AnnotateImageRequest, which is why
        // doVision reads response index 0.
        batchAnnotateImagesRequest.setRequests(new ArrayList<AnnotateImageRequest>() {{
            AnnotateImageRequest annotateImageRequest = new AnnotateImageRequest();

            // Add the image
            annotateImageRequest.setImage(base64EncodedImage);

            // Add the features we want
            annotateImageRequest.setFeatures(new ArrayList<Feature>() {{
                Feature documentTextDetection = new Feature();
                documentTextDetection.setType("DOCUMENT_TEXT_DETECTION");
                documentTextDetection.setMaxResults(10);
                add(documentTextDetection);

                Feature logoDetection = new Feature();
                logoDetection.setType("LOGO_DETECTION");
                // doVision uses only the first of the up to ten logo entries.
                logoDetection.setMaxResults(10);
                add(logoDetection);
            }});

            // Add the list of one thing to the request
            add(annotateImageRequest);
        }});

        Vision.Images.Annotate annotateRequest =
                vision.images().annotate(batchAnnotateImagesRequest);
        // Send the request body uncompressed.
        annotateRequest.setDisableGZipContent(true);

        BatchAnnotateImagesResponse batchResponse = annotateRequest.execute();
        return batchResponse.getResponses();
    }

    /**
     * True when at least one paragraph box registered itself for this type in visionTagBlocks; it
     * checks boxes, not the deduplicated values.
     */
    boolean hasResultValues(VisionTagType visionTagType) {
        return (visionTagBlocks.get(visionTagType) != null && visionTagBlocks.get(visionTagType).size() > 0);
    }

    /**
     * Null until doVision has found values for this type; after that, the list ranked by the
     * values' comparator.
     */
    List<VisionSelectableValueBase> getTypeValuesList(VisionTagType visionTagType) {
        return scoredVisionValueMap.get(visionTagType);
    }

    boolean getHasTags() {
        return hasTags;
    }

    public Float getLogoConfidence() {
        return logoConfidence;
    }

    public String getLogoDescription() {
        return logoDescription;
    }

    public String getPredictedCategoryName() {
        return predictedCategoryName;
    }

    public Long getPredictedCategoryId() {
        return predictedCategoryId;
    }

    public MetaVisionData getMetaVisionData() {
        return metaVisionData;
    }

    public List<PossibleCurrency> getPossibleCurrencies() {
        return possibleCurrencies;
    }

    /**
     * Reads only the first signing certificate. It returns null when the package is unknown or has
     * no signatures, and that null becomes the certificate header value.
     */
    private static String getSignature(PackageManager pm, String packageName) {
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (packageInfo == null
                    || packageInfo.signatures == null
                    || packageInfo.signatures.length == 0
                    || packageInfo.signatures[0] == null) {
                return null;
            }
            return signatureDigest(packageInfo.signatures[0]);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * SHA-1 over the certificate's encoded bytes, written as 40 lowercase hex characters; null if
     * the SHA1 algorithm is unavailable.
     */
    private static String signatureDigest(Signature sig) {
        byte[] signature = sig.toByteArray();
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] digest = md.digest(signature);

            return BaseEncoding.base16().lowerCase().encode(digest);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * Copies the name and id from the prediction response. A null response throws a
     * NullPointerException here, which doVision's catch turns into its generic failure.
     */
    private void setPredictedCategory(CategoryPredictionResponseWsm predictedCategory) {
        predictedCategoryName = predictedCategory.getPredictedName();
        predictedCategoryId = predictedCategory.getCategoryId();
    }

}
