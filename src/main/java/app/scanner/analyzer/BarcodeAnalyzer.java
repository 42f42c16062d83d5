/*
 * Runs a QR-only Firebase barcode detector on camera images and drives the scan workflow model
 * from the outcome. detect hands each image to the detector and returns its asynchronous task.
 * onSuccess receives the detected barcodes together with an overlay, and onFailure receives an
 * error. Both callbacks do nothing while the workflow model is inactive. On success, the first
 * barcode whose box covers the overlay's centre becomes the result: the state is set to DETECTED
 * and the barcode is posted, or the state goes back to DETECTING when no box covers the centre.
 * The detector is created only in the constructor and is closed in stop.
 */
package app.scanner.analyzer;

import android.graphics.Rect;
import android.graphics.RectF;

import com.google.android.gms.tasks.Task;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetector;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;

import app.scanner.BarcodeOptions;
import ee.syrenor.codescanner.camera.FrameProcessorBase;
import ee.syrenor.codescanner.camera.GraphicOverlay;
import ee.syrenor.codescanner.camera.ScanWorkflowViewModel;

import app.logging.Logger;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public final class BarcodeAnalyzer extends FrameProcessorBase<List<FirebaseVisionBarcode>> {

    private final FirebaseVisionBarcodeDetector detector;
    private final Logger log;

    private final ScanWorkflowViewModel workflowModel;

    public BarcodeAnalyzer(ScanWorkflowViewModel workflowModel) {
        super();
        this.workflowModel = workflowModel;
        // Uses the shared QR-only options, so barcodes in any other format never reach onSuccess.
        FirebaseVisionBarcodeDetector check = FirebaseVision.getInstance().getVisionBarcodeDetector(BarcodeOptions.options);
        this.detector = check;
        this.log = Logger.forInstance(this);
    }

    public final ScanWorkflowViewModel getWorkflowModel() {
        return this.workflowModel;
    }

    @Override
    protected Task<List<FirebaseVisionBarcode>> detect(FirebaseVisionImage image) {
        Task<List<FirebaseVisionBarcode>> check = this.detector.detectInImage(image);
        return check;
    }

    @Override
    protected void onSuccess(FirebaseVisionImage image, List<FirebaseVisionBarcode> results, GraphicOverlay graphicOverlay) {
        // Results that arrive while the workflow is inactive are dropped before the overlay is
        // cleared, so both the overlay and the state stay as they were.
        if (!this.workflowModel.isActive()) {
            return;
        }
        // First barcode whose box covers the centre of the overlay
        Iterator<? extends FirebaseVisionBarcode> iterator = results.iterator();
        FirebaseVisionBarcode barcodeInCenter = null;
        while (iterator.hasNext()) {
            FirebaseVisionBarcode next = iterator.next();
            Rect boundingBox = next.getBoundingBox();
            // A barcode without a bounding box can't be tested against the centre, so it is passed
            // over.
            if (boundingBox != null) {
                // Maps the detector's image coordinates into overlay coordinates so the box can be
                // compared with the overlay's own centre; for a 1080x1920 overlay the test point
                // is (540, 960).
                RectF boxInPreview = graphicOverlay.translateRect(boundingBox);
                if (boxInPreview.contains(((float) graphicOverlay.getWidth()) / 2.0f, ((float) graphicOverlay.getHeight()) / 2.0f)) {
                    barcodeInCenter = next;
                    break;
                }
            }
        }

        // The overlay is cleared on every active result, whether or not a barcode was found.
        graphicOverlay.clear();
        ScanWorkflowViewModel it = this.workflowModel;
        if (barcodeInCenter == null) {
            it.setState(ScanWorkflowViewModel.WorkflowState.DETECTING);
        } else {
            it.setState(ScanWorkflowViewModel.WorkflowState.DETECTED);
            // postValue lets this callback run off the main thread; LiveData delivers the value on
            // the main thread, and only the latest value is kept if several are posted before
            // delivery.
            it.getBarcodeLiveData().postValue(barcodeInCenter);
        }
    }

    @Override
    protected void onFailure(Exception e) {
        if (!this.workflowModel.isActive()){
            return;
        }
        this.log.error(e, "Barcode detection failed!");
        // The error is logged and also posted to the model so observers can react to it.
        workflowModel.getErrorLiveData().postValue(e);
    }

    @Override
    public void stop() {
        // close can throw IOException; it is logged and swallowed, so stop never propagates it.
        try {
            this.detector.close();
        } catch (IOException exc) {
            this.log.error(exc, "Failed to close barcode detector!");
        }
    }
}
