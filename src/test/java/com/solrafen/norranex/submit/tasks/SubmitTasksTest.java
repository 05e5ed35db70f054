/*
 * Checks, under Robolectric, how the submit pipeline orders and prepares its work for a form
 * value. One test passes a record with mixed actions through SubmitTasksFactory.createSubmitTasks
 * and reads back the class of each task. Another asks createPrepareTasks whether the first
 * preparation step is the file upload task. Two more run PrepareUploadFilesTask against a local
 * ProcessorServer and PrepareRadioButtonTask against a form nested inside a table. Actions are
 * built from JSON with Gson through small helpers, and the shared info record is given to every
 * factory call.
 */
package com.solrafen.norranex.submit.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.solrafen.norranex.config.FormAction;
import com.solrafen.norranex.config.controls.UniversalFormControl;
import com.solrafen.norranex.database.Actions;
import com.solrafen.norranex.database.orm.FormSubmitTaskRecord;
import com.solrafen.norranex.database.orm.SubmitInfoRecord;
import com.solrafen.norranex.server.ProcessorServer;
import com.solrafen.norranex.ui.view.PDFForms.FieldType;
import com.solrafen.norranex.ui.view.PDFForms.PdfField;
import com.solrafen.norranex.values.SFormValue;
import com.solrafen.norranex.values.SPdfFormValue;
import com.solrafen.norranex.values.SRadioInputValue;
import com.solrafen.norranex.values.STableInputValue;
import com.solrafen.norranex.values.SValue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SubmitTasksTest {

    /**
     * Each test gets a fresh directory, used as the server's storage root and as the place the
     * image file is written.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Shared submit info for the task record and for createPrepareTasks; its constructor arguments
     * are used as they stand.
     */
    private final SubmitInfoRecord info = new SubmitInfoRecord(42, "main", 0, "orderForm");

    @Test
    public void authThenDataSourceThenTheRestInTheirOrder() {
        // The actions are listed out of their expected order: email, server request, data source,
        // then login.
        FormSubmitTaskRecord record = new FormSubmitTaskRecord(new SFormValue("orderForm"),
                actions("email", "serverRequest", "submitByDatasource", "submitLogin"), info,
                FormSubmitTaskRecord.UserChosenReportType.DEFAULT);
        List<String> kinds = new ArrayList<>();
        // The control parsed from JSON carries the same id as the form value.
        for (FormSubmitTask task : SubmitTasksFactory.createSubmitTasks(true, record,
                new Gson().fromJson("{'controlId':'orderForm'}", UniversalFormControl.class))) {
            kinds.add(task.getClass().getSimpleName());
        }
        // Login comes first and the data source second, while email and server request keep the
        // order they had in the record.
        assertEquals(Arrays.asList("SendToLoginTask", "SendToDatasourceTask", "SendToEmailTask", "SendToServerTask"), kinds);
        // The factory reorders the record's own action list, not a copy, since the login action
        // now sits at index 0.
        assertEquals("submitLogin", record.getActions().getList().get(0).getActionType());
    }

    @Test
    public void filesAreUploadedUnlessOnlyLocalDataSourcesAreSentTo() {
        SFormValue value = new SFormValue("orderForm");
        // With the targets "contacts" and "unknown", the first prepare task is not the upload
        // task; swapping "unknown" for "orders" on the next line makes it one, so the decision
        // depends on which data sources are named.
        assertFalse(uploads(value, new Actions(Arrays.asList(dataSourceAction("contacts"), dataSourceAction("unknown")))));
        assertTrue(uploads(value, new Actions(Arrays.asList(dataSourceAction("contacts"), dataSourceAction("orders")))));
        // The helper gives every action the data source "contacts", so here the email type alone
        // causes the upload.
        assertTrue(uploads(value, actions("email")));
    }

    @Test
    public void localImagesOfPdfFieldsAreUploadedAndTheirMarkersReplacedByTheUrl() throws Exception {
        // Port 0 is passed, and the test reads the real address back through getProcessorUrl and
        // getBaseUrl rather than assuming one.
        ProcessorServer server = new ProcessorServer(0, folder.getRoot());
        server.start();
        try {
            // The upload task reads the server address from the "processorUrl" key of the
            // "appconfig" preferences, so the address is written before the task runs; commit()
            // writes synchronously.
            RuntimeEnvironment.getApplication().getSharedPreferences("appconfig", Context.MODE_PRIVATE).edit()
                    .putString("processorUrl", server.getProcessorUrl()).commit();
            File image = folder.newFile("sign.png");
            // The bytes are never checked; only the URL the file ends up at matters.
            Files.write(image.toPath(), new byte[]{1, 2, 3});
            SPdfFormValue pdf = new SPdfFormValue("pdfForm");
            // The PDF itself points to a remote file, and the assertion at the end expects that
            // path unchanged.
            pdf.setPath("http://elsewhere/form.pdf");
            pdf.setEmpty(false);
            // A text field can hold several file references between double percent markers. The
            // local one must become a server URL, while the remote one loses only its markers and
            // keeps its dollar sign literally.
            pdf.getPdfFormFields().add(field(FieldType.TEXT, "a %%" + image.getPath() + "%% b %%http://elsewhere/x$1.png%%"));
            // An image field holds the bare local path with no markers.
            pdf.getPdfFormFields().add(field(FieldType.IMAGE, image.getPath()));
            SFormValue value = new SFormValue("orderForm");
            value.putValue(pdf);

            PrepareUploadFilesTask task = new PrepareUploadFilesTask(value, 42, 0);
            task.run();

            assertTrue(task.isSuccessfullyFinished());
            String text = pdf.getPdfFormFields().get(0).value;
            // For example, "a %%<path>/sign.png%% b %%<remote>%%" must become "a <base>/files/<hex
            // id>_sign.png b <remote>", with both marker pairs gone.
            assertTrue(text, text.matches("a " + server.getBaseUrl() + "/files/[-0-9a-f]+_sign\\.png b http://elsewhere/x\\$1\\.png"));
            assertTrue(pdf.getPdfFormFields().get(1).value.startsWith(server.getBaseUrl() + "/files/"));
            assertEquals("http://elsewhere/form.pdf", pdf.getPath());
        } finally {
            server.stop();
        }
    }

    @Test
    public void radioValuesLeaveTheFormAndItsRowsWhichKeepEachGroupsChoice() {
        // The row holds two radios in the group "format", of which only "xls" is checked.
        SFormValue row = new SFormValue("row");
        SRadioInputValue pdf = new SRadioInputValue("formatPdf", "format", "pdf");
        SRadioInputValue xls = new SRadioInputValue("formatXls", "format", "xls");
        xls.setChecked(true);
        row.putValue(pdf);
        row.putValue(xls);
        STableInputValue table = new STableInputValue("table");
        table.getRows().add(row);
        SFormValue value = new SFormValue("orderForm");
        value.putValue(new SRadioInputValue("top", "other", "x"));
        value.putValue(table);

        // The task runs synchronously on the calling thread, so the checks can follow at once.
        new PrepareRadioButtonTask(value).run();

        // The form keeps one value out of the two it held before the run.
        assertEquals(1, value.getValues().size());
        for (SValue rowValue : row.getValues()) {
            assertFalse(rowValue instanceof SRadioInputValue);
        }
        // The group name becomes a control id whose text is the checked option's value.
        assertEquals("xls", row.getValueByControlId("format").getTextValue());
    }

    /**
     * Relies on the upload task, when present, being first in the list; get(0) throws if the list
     * is empty.
     */
    private boolean uploads(SFormValue value, Actions actions) {
        return SubmitTasksFactory.createPrepareTasks(value, actions, info).get(0) instanceof PrepareUploadFilesTask;
    }

    private static Actions actions(String... types) {
        List<FormAction> list = new ArrayList<>();
        for (String type : types) {
            // Single-quoted JSON parses because Gson's fromJson reads leniently; every action
            // built here names "contacts" as its data source.
            list.add(new Gson().fromJson("{'actionType':'" + type + "','dataSourceId':'contacts'}", FormAction.class));
        }
        return new Actions(list);
    }

    private static FormAction dataSourceAction(String dataSourceId) {
        return new Gson().fromJson("{'actionType':'submitByDatasource','dataSourceId':'" + dataSourceId + "'}", FormAction.class);
    }

    /**
     * Only the type and value are set; every other field keeps its default.
     */
    private static PdfField field(FieldType type, String value) {
        PdfField field = new PdfField();
        field.itemType = type;
        field.value = value;
        return field;
    }
}
