package com.solrafen.norranex.ui.view.PDFForms;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solrafen.norranex.values.SFileValue;

import java.io.Serializable;

/**
 * One field of a PDF form: the control it shows, its box on its page (PDF points, top-left origin) and the
 * value the server writes there. A file's field writes the file's current path: its link once uploaded.
 */
public class PdfField implements Serializable {
    public String controlId;
    public FieldType itemType = FieldType.TEXT;
    public int page;
    public int x;
    public int y;
    public int width;
    public int height;
    public String value;
    public SFileValue file;

    public PdfField withValue(String value) {
        // The copy is made through JSON, so the original field is untouched. toJson has already
        // put the file's path into value, and that is overwritten next; the copy carries no file.
        PdfField copy = new Gson().fromJson(toJson(), PdfField.class);
        copy.value = value;
        return copy;
    }

    public JsonObject toJson() {
        JsonObject json = new Gson().toJsonTree(this).getAsJsonObject();
        // The file object itself is never sent. When there is one, its path replaces value.
        json.remove("file");
        if (file != null) {
            json.addProperty("value", file.getPath());
        }
        return json;
    }
}
