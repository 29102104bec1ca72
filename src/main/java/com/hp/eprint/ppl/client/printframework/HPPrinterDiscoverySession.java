/*
 * Supplies the print framework with printers from the enterprise directory. When discovery starts,
 * it removes the ids it is given; then, if the user is authenticated to the enterprise, it
 * searches the directory off the main thread and adds one PrinterInfo per returned service, each
 * advertising A4, 600 dpi and colour. The remaining session callbacks only log. PrinterIds are
 * generated by the owning HPPrintService from the service id, which onPrintJobQueued later looks
 * up as the local id.
 */
package com.hp.eprint.ppl.client.printframework;

import android.os.AsyncTask;
import android.print.PrintAttributes;
import android.print.PrinterCapabilitiesInfo;
import android.print.PrinterId;
import android.print.PrinterInfo;
import android.printservice.PrinterDiscoverySession;

import com.hp.eprint.ppl.client.data.ApplicationData;
import com.hp.eprint.ppl.client.data.service.Service;
import com.hp.eprint.ppl.client.operations.OperationProcessor;
import com.hp.eprint.ppl.client.operations.OperationResult;
import com.hp.eprint.ppl.client.operations.directory.DirectorySearchEnvelope;
import com.hp.eprint.ppl.client.operations.directory.DirectorySearchOperation;
import com.hp.eprint.ppl.client.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

class HPPrinterDiscoverySession extends PrinterDiscoverySession {

    /**
     * Owning service, used only to generate printer ids.
     */
    private HPPrintService hpPrintService;

    public HPPrinterDiscoverySession(HPPrintService hpPrintService) {
        this.hpPrintService = hpPrintService;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onStartPrinterDiscovery(List<PrinterId> printerIds) {
        // The ids passed in are removed before any search, so when the user isn't authenticated
        // those printers are not added back this round.
        removePrinters(printerIds);

        Log.d("PRINT PLUGIN", "onStartPrinterDiscovery");

        if(ApplicationData.getInstance().isAuthenticatedEnterprise()) {

            // The directory search runs in the background; its printers are added on the main
            // thread, which the print framework requires.
            new AsyncTask<Void, Void, OperationResult<DirectorySearchEnvelope>>() {
                @Override
                protected OperationResult<DirectorySearchEnvelope> doInBackground(Void... unused) {
                    try {
                        return new DirectorySearchCallable().call();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(OperationResult<DirectorySearchEnvelope> ret) {
                    // A null result, missing envelope or body, or any code other than 200 adds no
                    // printers; calling onStopPrinterDiscovery here only logs.
                    if (ret == null || ret.getEnvelope() == null ||
                            ret.getEnvelope().getBody() == null || ret.getHttpCode() != 200) {
                        onStopPrinterDiscovery();
                        return;
                    }

                    List<PrinterInfo> printers = new ArrayList<PrinterInfo>();

                    // Each service becomes one idle printer: its id becomes the PrinterId's local
                    // id and its name the display name.
                    for (Service s : ret.getEnvelope().getBody().getServices()) {
                        // Set PrinterId
                        PrinterId pid = hpPrintService.generatePrinterId(s.getId());
                        // Set PrinterInfo
                        PrinterInfo.Builder printerBuilder =
                                new PrinterInfo.Builder(pid, s.getName(), PrinterInfo.STATUS_IDLE);
                        PrinterCapabilitiesInfo.Builder builder =
                                new PrinterCapabilitiesInfo.Builder(pid);
                        // One media size, A4, and one 600x600 resolution, each marked as the
                        // default.
                        builder.addMediaSize(PrintAttributes.MediaSize.ISO_A4, true);
                        builder.addResolution(new PrintAttributes.Resolution("Default", "default resolution", 600, 600), true);
                        // Colour is both the only allowed mode and the default, so jobs can't
                        // request monochrome.
                        builder.setColorModes(PrintAttributes.COLOR_MODE_COLOR,
                                PrintAttributes.COLOR_MODE_COLOR);
                        printerBuilder.setCapabilities(builder.build());
                        PrinterInfo printerInfo = printerBuilder.build();
                        printers.add(printerInfo);
                    }

                    addPrinters(printers);
                }
            }.execute();

        }

    }

    @Override
    public void onStopPrinterDiscovery() {
        Log.d("PRINT PLUGIN", "onStopPrinterDiscovery");
    }

    @Override
    public void onValidatePrinters(List<PrinterId> list) {
        Log.d("PRINT PLUGIN", "onValidatePrinters" + list);
    }

    @Override
    public void onStartPrinterStateTracking(PrinterId printerId) {
        Log.d("PRINT PLUGIN", "onStartPrinterStateTracking [" + printerId + "]");
    }

    @Override
    public void onStopPrinterStateTracking(PrinterId printerId) {
        Log.d("PRINT PLUGIN", "onStopPrinterStateTracking");
    }

    /**
     * Reads the enterprise directory when call() runs, on the discovery's background thread.
     */
    private static class DirectorySearchCallable implements Callable<OperationResult<DirectorySearchEnvelope>> {
        @Override
        public OperationResult<DirectorySearchEnvelope> call() throws Exception {
            DirectorySearchOperation op = new DirectorySearchOperation();
            op.setDirectory(ApplicationData.getInstance().getDirectoryList().getEnterpriseDirectory());
            // The result comes back unchanged with its HTTP code and envelope; an exception
            // propagates to doInBackground, which turns it into null.
            return OperationProcessor.getInstance().process(op);
        }
    }
}
