/*
 * Saves the form's values as a row of the action's data source. A remote source goes through
 * CommandTask's run with the "datasourceRow" command. Any other source, including an id the config
 * does not know, is written as a JSON row into the local AppDatabase. When temp files are not
 * used, the local path first copies files from the cache folder into a "datasource" folder of the
 * app's files, and the row then points at those copies.
 */
package com.solrafen.norranex.submit.tasks;

import android.content.Context;

import com.google.gson.Gson;
import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.FormAction;
import com.solrafen.norranex.database.AppDatabase;
import com.solrafen.norranex.database.DataSource;
import com.solrafen.norranex.submit.actionResult.ActionResult;
import com.solrafen.norranex.values.SFileValue;
import com.solrafen.norranex.values.SFormValue;
import com.solrafen.norranex.values.SValue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import timber.log.Timber;

/**
 * Writes the form's values as a row of the action's data source: a remote (WEB_SERVICE) source
 * through the processor, a local one (or an unknown one) into the app's database. Without temp
 * files, files of a local row that lie in the cache are first copied to the app's files, so the
 * row outlives the cache.
 */
class SendToDatasourceTask extends CommandTask {

    private final DataSource dataSource;
    private final boolean useTempFiles;

    SendToDatasourceTask(Config config, FormAction action, SFormValue formValue, boolean useTempFiles) {
        super(action, formValue);
        // The source is looked up once here. A null result for an unknown id sends run down the
        // local path.
        this.dataSource = config.getDataSourceById(action.getDataSourceId());
        this.useTempFiles = useTempFiles;
    }

    @Override
    public void run() {
        if (dataSource != null && dataSource.isRemote()) {
            super.run();
            return;
        }
        ActionResult actionResult = new ActionResult();
        try {
            Context context = NorranexApplication.getInstance();
            Map<String, String> row = valuesOf(getFormValue());
            if (!useTempFiles) {
                keepCachedFiles(context, row);
            }
            AppDatabase.getInstance(context).insertDataSourceRow(getAction().getDataSourceId(), new Gson().toJson(row));
            actionResult.setSuccess(true);
        } catch (Exception e) {
            Timber.e(e);
        }
        setSuccessfullyFinished(actionResult.isSuccess());
        setActionResult(actionResult);
    }

    private void keepCachedFiles(Context context, Map<String, String> row) throws IOException {
        // The trailing separator keeps a sibling folder such as "cache2" from matching. Canonical
        // paths resolve links and "..".
        String cachePath = context.getCacheDir().getCanonicalPath() + File.separator;
        for (SValue value : getFormValue().getValues()) {
            // Only file values that are also in the row, meaning non-empty ones, are considered.
            if (value instanceof SFileValue && row.containsKey(value.getControlId())) {
                File file = new File(((SFileValue) value).getPath());
                if (file.getCanonicalPath().startsWith(cachePath)) {
                    // The copy keeps the file's name and replaces any earlier copy of that name.
                    File kept = new File(new File(context.getFilesDir(), "datasource"), file.getName());
                    kept.getParentFile().mkdirs();
                    Files.copy(file.toPath(), kept.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    // The row now points at the copy, so cache/x/a.jpg becomes
                    // files/datasource/a.jpg.
                    row.put(value.getControlId(), kept.getPath());
                }
            }
        }
    }

    @Override
    protected String getCommand() {
        return "datasourceRow";
    }

    @Override
    protected void addParams(Map<String, String> params) {
        // These params are used only on the remote path, where CommandTask's run calls addParams.
        params.put("dataSourceId", getAction().getDataSourceId());
        params.put("mode", String.valueOf(getFormValue().getMode()));
        params.put("item", getFormValue().getDatasourceItem());
    }
}
