/*
 * Uploads the files a form value refers to and writes the paths returned by the requestor back
 * into the values, so later submit tasks see those paths. uploadFiles recurses into table rows and
 * handles photo sets, and it and uploadPdfFields send every upload through uploadIfNeeded, which
 * adds the stored app database id and user id.
 */
package com.solrafen.norranex.submit.tasks;

import com.solrafen.norranex.config.ContentType;
import com.solrafen.norranex.submit.actionResult.ActionResult;
import com.solrafen.norranex.ui.view.PDFForms.FieldType;
import com.solrafen.norranex.ui.view.PDFForms.PdfField;
import com.solrafen.norranex.utils.FileUtils;
import com.solrafen.norranex.values.SAudioValue;
import com.solrafen.norranex.values.SDocumentValue;
import com.solrafen.norranex.values.SFileValue;
import com.solrafen.norranex.values.SFormValue;
import com.solrafen.norranex.values.SImageValue;
import com.solrafen.norranex.values.SPdfDocumentValueBase;
import com.solrafen.norranex.values.SPhotoSetValue;
import com.solrafen.norranex.values.STableInputValue;
import com.solrafen.norranex.values.SValue;
import com.solrafen.norranex.values.SVideoValue;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

class PrepareUploadFilesTask extends PrepareTask {

    private final Integer appDbId;
    private final int userId;

    public PrepareUploadFilesTask(SFormValue formValue, Integer appDbId, int userId) {
        super(formValue);
        this.appDbId = appDbId;
        this.userId = userId;
    }

    @Override
    public void run() {
        try {
            uploadFiles(getFormValue().getValues());
            setSuccessfullyFinished(true);
        } catch (Exception e) {
            ActionResult actionResult = new ActionResult();
            Timber.e(e);
            actionResult.setSuccess(false);
            setSuccessfullyFinished(false);
            setActionResult(actionResult);
        }
    }

    private void uploadFiles(Collection<SValue> values) throws IOException {
        for (SValue value : values) {
            // file to upload. uploading here.
            if (value instanceof SFileValue && !value.isEmpty()) {
                // The checks below are independent ifs, so one value may pass several of them,
                // such as a file upload followed by a thumbnail or preview upload.
                SFileValue fileValue = (SFileValue) value;
                String path = fileValue.getPath();
                ContentType contentType = getContentTypeForValue(fileValue);
                String newPath = uploadIfNeeded(path, fileValue.getControlId(), contentType);
                fileValue.setPath(newPath);
            }

            if (value instanceof SVideoValue) {
                SVideoValue videoValue = (SVideoValue) value;
                // Thumbnails and previews are uploaded as IMAGE, whatever the main file's type,
                // and only when non-empty.
                if (StringUtils.isNotEmpty(videoValue.getThumbnail())) {
                    String fileName = uploadIfNeeded(videoValue.getThumbnail(),
                            videoValue.getControlId(), ContentType.IMAGE);
                    videoValue.setThumbnail(fileName);
                }
            }

            if (value instanceof SDocumentValue) {
                SDocumentValue documentValue = (SDocumentValue) value;
                if (StringUtils.isNotEmpty(documentValue.getPreviewPath())) {
                    String fileName = uploadIfNeeded(documentValue.getPreviewPath(),
                            documentValue.getControlId(), ContentType.IMAGE);
                    documentValue.setPreviewPath(fileName);
                }
            }

            if (value instanceof SPdfDocumentValueBase) {
                uploadPdfFields((SPdfDocumentValueBase) value);
            }

            // do the same for contained non-repeatable rows' values:
            if (value instanceof STableInputValue) {
                // Table rows are walked recursively with the same rules; photo sets are handled
                // only when the value is not a table input.
                STableInputValue tableInputValue = (STableInputValue) value;
                List<SFormValue> rows = tableInputValue.getRows();
                for (SFormValue row : rows) {
                    uploadFiles(row.getValues());
                }
            } else if (value instanceof SPhotoSetValue) {
                List<SPhotoSetValue.PhotoItem> items = ((SPhotoSetValue) value).getData();
                for (SPhotoSetValue.PhotoItem item : items) {
                    String path = item.getUrl();
                    if (StringUtils.isNotEmpty(path)) {
                        String savedPath = uploadIfNeeded(path, value.getControlId(), ContentType.PHOTO_SET);
                        item.setUrl(savedPath);
                        // A thumbnail name is built only when the original URL was a local file
                        // and the upload returned a path, so items that were already remote keep
                        // their thumbnail.
                        if (StringUtils.isNotEmpty(savedPath) && FileUtils.isLocalFile(path)) {
                            //Thumbnail from request result becomes empty
                            //get name of saved file
                            String nameSavedFile = savedPath.split("_orig")[0];
                            // The saved name gives the thumbnail: "abc_orig.jpg" splits to "abc"
                            // and becomes "abc_thumb.jpg"; a name without "_orig" just gets the
                            // suffix appended.
                            String thumbnail = nameSavedFile + "_thumb.jpg";
                            item.setThumbnail(thumbnail);
                        }
                    }
                }
            }
        }

    }

    /**
     * Uploads the images referenced by a PDF document's fields and rewrites the field values in
     * place; empty documents, blank paths and null or empty field lists are skipped.
     */
    private void uploadPdfFields(SPdfDocumentValueBase pdfDocument) throws IOException {
        List<PdfField> pdfFormFields = pdfDocument.getPdfFormFields();
        String path = pdfDocument.getPath();
        if (pdfDocument.isEmpty()
                || StringUtils.isBlank(path)
                || pdfFormFields == null
                || pdfFormFields.isEmpty())
            return;

        String controlId = pdfDocument.getControlId();
        // The lazy group makes "%%a%% x %%b%%" yield two markers, a and b, rather than one match
        // spanning both.
        Pattern pattern = Pattern.compile("%%(.*?)%%");
        for (PdfField field : pdfFormFields) {
            String pdfValue = field.value;
            // Text-like fields may embed image paths between %% markers, and each marker,
            // delimiters included, is replaced by the upload result, so "see %%/local/a.png%% ok"
            // becomes "see up/a.png ok" when the upload returns up/a.png.
            if (field.itemType == FieldType.STATIC_TEXT || field.itemType == FieldType.TEXT || field.itemType == FieldType.TEXT_IMAGE) {
                if (pdfValue != null) {
                    Matcher matcher = pattern.matcher(pdfValue);
                    StringBuffer sb = new StringBuffer();
                    while (matcher.find()) {
                        String imagePath = matcher.group(1);
                        imagePath = uploadIfNeeded(imagePath, controlId, ContentType.IMAGE);
                        // When the upload returns null, nothing is appended for that match, so a
                        // later appendReplacement or appendTail copies the original marker text
                        // unchanged.
                        if (imagePath != null) {
                            // The uploaded path is taken literally, '$' and '\' included.
                            matcher.appendReplacement(sb, Matcher.quoteReplacement(imagePath));
                        }
                    }
                    // appendTail copies the text after the last replaced marker, so a value
                    // without markers comes back unchanged.
                    matcher.appendTail(sb);
                    field.value = sb.toString();
                }
            } else if (field.itemType == FieldType.SIGNATURE || field.itemType == FieldType.IMAGE || field.itemType == FieldType.MAP_IMAGE) {
                // Signature, image and map image fields hold a single path, so the whole value is
                // replaced by the upload result; other field types are not touched.
                field.value = uploadIfNeeded(pdfValue, controlId, ContentType.IMAGE);
            }
        }
    }

    /**
     * Subtype checks run in order, so a value matching several types gets the first one listed;
     * anything else uploads as UNKNOWN.
     */
    private ContentType getContentTypeForValue(SFileValue fileValue) {
        ContentType contentType;
        if (fileValue instanceof SImageValue) {
            contentType = ContentType.IMAGE;
        } else if (fileValue instanceof SAudioValue) {
            contentType = ContentType.AUDIO;
        } else if (fileValue instanceof SVideoValue) {
            contentType = ContentType.VIDEO;
        } else if (fileValue instanceof SDocumentValue) {
            contentType = ContentType.PDF_REPORT;
        } else {
            contentType = ContentType.UNKNOWN;
        }
        return contentType;
    }

    /**
     * formId receives the control id of the value being uploaded, and the requestor's result
     * becomes the new path.
     */
    private String uploadIfNeeded(String path, String formId, ContentType contentType) throws IOException {
        return getRequestor().uploadFileIfNeeded(path, formId, contentType, null, appDbId, userId);
    }
}
