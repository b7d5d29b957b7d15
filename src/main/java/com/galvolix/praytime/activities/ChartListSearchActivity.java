/*
 * Downloads a list of prayer charts, shows it in a list and filters it as the user types. When a
 * network is connected, onCreate starts the download at once; otherwise the download button stays
 * disabled. The download handler shows progress, disables buttons, picks a list address by
 * hardware version, and hands one listener to both a delayed cache loader and a page download.
 * That listener builds the adapter, clears the message and re-enables the buttons.
 */
package com.galvolix.praytime.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.activity.tasks.BaseBluetoothActivity;
import app.activity.tasks.ChartListListener;
import app.activity.tasks.DisableButtonsRunnable;
import app.activity.tasks.EnableButtonsRunnable;
import app.activity.tasks.NoopClickListener;
import app.activity.tasks.ProgressDialogShowTask;
import app.download.PageDownloader;
import app.prayer.times.PrayerRecord;
import app.store.AppPreferences;
import app.store.ChartCache;
import app.store.ChartCacheLoader;
import app.store.ChartDownloadCallback;
import app.ui.adapters.ChartAdapter;

import com.galvolix.praytime.R;

import java.util.ArrayList;

public class ChartListSearchActivity extends BaseBluetoothActivity {
    public ChartAdapter chartAdapter;
    public ListView chartList;
    public TextView searchText;
    public Button downloadButton;

    public void btnDownloadClickHandle(View view) {
        runOnUiThread(new ProgressDialogShowTask(this, "Loading.."));
        runOnUiThread(new DisableButtonsRunnable(this));

        ChartCache cache = ChartCache.getInstance();
        ChartCache.ChartListener listener = new ChartCache.ChartListener() {
            @Override
            public void onChartListLoaded(ArrayList<PrayerRecord> records) {
                // Failure means the list is null or empty; after the alert the adapter is still
                // built from the same records.
                boolean failed = true;
                if(records != null)
                    failed = records.size() <= 0;
                if(failed) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ChartListSearchActivity.this);
                    alertDialogBuilder.setMessage("Error loading details")
                            .setCancelable(true)
                            .setPositiveButton("OK", NoopClickListener.INSTANCE);
                    alertDialogBuilder.create().show();
                }

                ChartAdapter adapter = new ChartAdapter(ChartListSearchActivity.this, records);
                ChartListSearchActivity.this.chartAdapter = adapter;
                chartList.setAdapter(adapter);
                // The click host is set on the new adapter each time a list arrives, since each
                // load replaces the adapter.
                chartAdapter.host = new ChartListListener(ChartListSearchActivity.this);
                ChartListSearchActivity.this.showMessage(null, null);
                ChartListSearchActivity.this.runOnUiThread(new EnableButtonsRunnable(ChartListSearchActivity.this));
            }
        };
        Context applicationContext = getApplicationContext();
        Handler handler = new Handler();
        // A hardware version ending in one selects the first list file, any other version the
        // second.
        String url = AppPreferences.getInstance().isHardwareVersionEndingInOne(applicationContext)
                ? "https://charts.example/pub/chart-list-1.csv"
                : "https://charts.example/pub/chart-list-2.csv";
        // The ChartServerUrl setting points the list at another server.
        String server = AppPreferences.getInstance().getStringSetting(applicationContext, "ChartServerUrl");
        // Only the fixed host prefix is replaced, so the file path stays the same on the other
        // server.
        if (server != null)
            url = url.replace("https://charts.example", server);
        // The cache loader is posted 500 ms later on this thread's handler, and the download
        // starts at once; both get the same listener.
        handler.postDelayed(new ChartCacheLoader(applicationContext, listener), 500L);
        new PageDownloader(new ChartDownloadCallback(cache, listener, applicationContext), Boolean.TRUE).execute(new String[]{url});
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart_list_search);
        // Pan mode keeps the search field visible above the keyboard without resizing the list.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        this.chartList = (ListView)findViewById(R.id.listChart);
        this.downloadButton = (Button)findViewById(R.id.btnLoadChartlist);
        this.searchText = findViewById(R.id.txtSearchChart);
        this.chartList.setTextFilterEnabled(true);
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        setTitle(R.string.activity_title_avilable_charts);
        // With no active or connected network the button stays disabled and nothing is loaded.
        if(networkInfo != null && networkInfo.isConnected()) {
            downloadButton.setEnabled(true);
            btnDownloadClickHandle(downloadButton);
        } else {
            downloadButton.setEnabled(false);
        }

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs only once an adapter with at least one item exists, so typing
                // before a list loads does nothing.
                if(ChartListSearchActivity.this.chartAdapter != null && ChartListSearchActivity.this.chartAdapter.allItems != null && ChartListSearchActivity.this.chartAdapter.allItems.size() > 0) {
                    ChartListSearchActivity.this.chartAdapter.getFilter().filter(s.toString());
                    ChartListSearchActivity.this.chartAdapter.notifyDataSetChanged();
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void afterTextChanged(Editable s) { }
        });
    }
}
