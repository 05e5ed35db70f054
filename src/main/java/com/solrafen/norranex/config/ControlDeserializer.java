/*
 * Chooses which Control subclass Gson builds for each JSON object declared as Control. deserialize
 * reads the object's "type" string, looks it up in TYPES and hands the same object back to Gson
 * with that concrete class. A missing or unlisted type throws JsonParseException, which ends
 * loading of the whole config in NorranexAppModule. TYPES is filled once by the static block and
 * only read after that.
 */
package com.solrafen.norranex.config;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.solrafen.norranex.config.controls.AudioInput;
import com.solrafen.norranex.config.controls.BooleanInput;
import com.solrafen.norranex.config.controls.CodeInput;
import com.solrafen.norranex.config.controls.DocumentInput;
import com.solrafen.norranex.config.controls.ImageInput;
import com.solrafen.norranex.config.controls.LocationInput;
import com.solrafen.norranex.config.controls.PdfFormControl;
import com.solrafen.norranex.config.controls.VideoInput;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.LoginControl;
import com.solrafen.norranex.config.controls.NorranexButton;
import com.solrafen.norranex.config.controls.RadioInput;
import com.solrafen.norranex.config.controls.TextInput;
import com.solrafen.norranex.config.controls.UniversalFormControl;
import com.solrafen.norranex.config.controls.VideoButton;
import com.solrafen.norranex.config.controls.WebViewControl;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Picks the Control class of a config.json object by its "type".
 */
public class ControlDeserializer implements JsonDeserializer<Control> {

    /** The control types of config.json: one line per type. */
    static final Map<String, Class<? extends Control>> TYPES = new HashMap<>();

    static {
        // Keys must match the JSON "type" exactly, case included: "UniversalForm" would not be
        // found. A new control type needs a line here with a class that extends Control.
        TYPES.put("universalForm", UniversalFormControl.class);
        TYPES.put("login", LoginControl.class);
        TYPES.put("button", NorranexButton.class);
        TYPES.put("textInput", TextInput.class);
        TYPES.put("booleanInput", BooleanInput.class);
        TYPES.put("radioInput", RadioInput.class);
        TYPES.put("pdfForm", PdfFormControl.class);
        TYPES.put("imageInput", ImageInput.class);
        TYPES.put("audioInput", AudioInput.class);
        TYPES.put("videoInput", VideoInput.class);
        TYPES.put("documentInput", DocumentInput.class);
        TYPES.put("codeInput", CodeInput.class);
        TYPES.put("locationInput", LocationInput.class);
        TYPES.put("webView", WebViewControl.class);
        TYPES.put("videoButton", VideoButton.class);
    }

    @Override
    public Control deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        JsonObject object = json.getAsJsonObject();
        // Without a "type" key the lookup uses null; the map holds no null key, so the message
        // then reads "Unknown control type: null".
        String type = object.has("type") ? object.get("type").getAsString() : null;
        Class<? extends Control> controlClass = TYPES.get(type);
        if (controlClass == null) {
            throw new JsonParseException("Unknown control type: " + type);
        }
        // Asking for the concrete class rather than Control makes Gson use its reflective adapter,
        // not this deserializer again, because the adapter is registered for Control.class
        // exactly. A form's nested controls list still comes back here once per element.
        return context.deserialize(object, controlClass);
    }
}
