/*
 * Runs a camera preview for barcode scanning and returns the first non-empty decoded value to the
 * hosting activity as a RESULT_OK intent, then finishes that activity. onCreateView and onResume
 * both call startCameraIfPermitted, which either starts the camera permission flow or sets up a
 * fragment-scoped view model and moves its workflow to DETECTING. LiveData observers on that view
 * model start or stop the preview as the workflow state changes, and also receive detected
 * barcodes and detection errors. Dialog outcomes come back as DialogEvents on the scanner model's
 * Otto event bus, subscribed between onViewCreated and onDestroyView, and are routed by dialog
 * tag.
 */
package ee.syrenor.codescanner.ui;

import static java.util.Objects.requireNonNull;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.squareup.otto.Subscribe;

import com.google.firebase.ml.common.FirebaseMLException;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode;

import app.logging.Logger;

import ee.syrenor.base.dialog.MessageDialogFragment;
import ee.syrenor.base.dialog.event.DialogEvent;
import ee.syrenor.base.dialog.util.DialogUtil;
import ee.syrenor.codescanner.R;
import app.scanner.analyzer.BarcodeAnalyzer;
import ee.syrenor.codescanner.camera.CameraSource;
import ee.syrenor.codescanner.camera.CameraSourcePreview;
import ee.syrenor.codescanner.camera.GraphicOverlay;
import ee.syrenor.codescanner.camera.ScanWorkflowViewModel;
import app.scanner.ext.ScannerFragmentKt;
import ee.syrenor.codescanner.view.ScannerBoxView;

import java.util.HashMap;

/**
 * A Fragment for scanning and reading QR/Barcodes.
 */
public final class CodeScannerFragment extends Fragment {
    /**
     * Shared entry point for building instances; Factory has a private constructor, so outside
     * this class fragments are built only through FACTORY.newInstance.
     */
    public static final Factory FACTORY = new Factory();

    /**
     * Argument key written by Factory.newInstance and read by getCodeType.
     */
    private static final String ARG_CODE_TYPE = "ee.syrenor.codescanner.ARG_CODE_TYPE";
    private static final String STATE_IS_IN_PERMISSION_FLOW = "ee.syrenor.codescanner.STATE_IS_IN_PERMISSION_FLOW";
    /**
     * Dialog tags: each dialog is shown under one of these, and onMessageDialogFragmentEvent
     * matches the returned DialogEvent against them to decide what to do.
     */
    private static final String TAG_LOADING = "ee.syrenor.codescanner.TAG_LOADING";
    private static final String TAG_PERMISSION_EXPLANATION =
            "ee.syrenor.codescanner.TAG_PERMISSION_EXPLANATION";
    private static final String TAG_SCANNER_FAILURE = "ee.syrenor.codescanner.TAG_SCANNER_FAILURE";
    private static final String
            TAG_SCANNER_FAILURE_OFFER_RETRY =
            "ee.syrenor.codescanner.TAG_SCANNER_FAILURE_OFFER_RETRY";
    private static final String
            TAG_UNABLE_TO_SCAN_WITHOUT_PERMISSION =
            "ee.syrenor.codescanner.TAG_UNABLE_TO_SCAN_WITHOUT_PERMISSION";
    private static final String
            TAG_PROMPT_FOR_MANUAL_ENTRY =
            "ee.syrenor.codescanner.TAG_PROMPT_FOR_MANUAL_ENTRY";

    private final Logger logger = Logger.create(this);

    private CameraSourcePreview cameraPreview;
    private ScannerBoxView scannerBox;
    private CameraSource cameraSource;
    private ScanWorkflowViewModel viewModel;
    /**
     * Last workflow state the observer acted on; a repeated delivery of the same state is dropped,
     * so the camera is not restarted or stopped twice for one state.
     */
    private ScanWorkflowViewModel.WorkflowState workflowState;
    /**
     * True while a permission request or its rationale dialog is pending, so the onResume that
     * follows the system permission dialog does not ask again; kept across recreation through
     * saved state.
     */
    private boolean inPermissionFlow = false;
    /**
     * While true, the error observer ignores detection errors.
     */
    private volatile boolean detectionFailed = false;
    // View lookup cache; only ever cleared here.
    private HashMap viewCache;

    /**
     * A null or empty value only logs a warning and leaves the activity open; otherwise the value
     * goes under the EXTRA_SCAN_RESULT key with RESULT_OK and the activity is finished.
     */
    private void finishWithResult(String resultString) {
        if (TextUtils.isEmpty(resultString)) {
            logger.warn("finishScanningAndReturnResults: Invalid empty code");
            return;
        }
        logger.debug("finishScanningAndReturnResults: " + resultString);
        final Intent intent = new Intent();
        intent.putExtra("ee.syrenor.codescanner.EXTRA_SCAN_RESULT", resultString);
        requireActivity().setResult(Activity.RESULT_OK, intent);
        requireActivity().finish();
    }

    /**
     * Throws NullPointerException if the fragment has no arguments, for example when built without
     * the Factory; if the key is missing, getInt returns 0.
     */
    private int getCodeType() {
        return requireNonNull(getArguments()).getInt(ARG_CODE_TYPE);
    }

    /**
     * A detached fragment has no activity, and requireActivity in finishWithResult would then
     * throw, so a late barcode delivery is dropped.
     */
    private void onCodeReceived(final String value) {
        if (getActivity() == null) {
            return;
        }
        logger.debug("onCodeReceived - Code found: " + value);
        finishWithResult(value);
    }

    /**
     * Passing false lets the rationale dialog appear first when the system asks for it; its action
     * 0 calls back with true, which skips the rationale and goes straight to the system request.
     * Request code 0 is the only code onRequestPermissionsResult handles.
     */
    private void requestCameraPermission(boolean requestCameraExplanation) {
        logger.debug("requestCameraPermission - fromExplanation: " + requestCameraExplanation);
        if (!requestCameraExplanation &&
                ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(),
                        Manifest.permission.CAMERA)) {
            DialogUtil.showDialogFragment(this, MessageDialogFragment.newInstance(
                            getString(R.string.appTitle),
                            getString(R.string.dlg_permission_rationale_message),
                            getString(R.string.btn_ok),
                            getString(R.string.btn_cancel),
                            null),
                    TAG_PERMISSION_EXPLANATION);
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 0);
        }
    }

    /**
     * Runs on every resume through startCameraIfPermitted; the early return keeps each observer
     * registered once, otherwise each barcode or error would be handled once per resume.
     */
    private void initViewModel() {
        if (viewModel != null) {
            return;
        }
        viewModel = ViewModelProviders.of(this).get(ScanWorkflowViewModel.class);
        observeWorkflowState();
        observeBarcodes();
        observeErrors();
    }

    private void observeBarcodes() {
        if (viewModel != null) {
            final LiveData<FirebaseVisionBarcode> bardata = viewModel.getDetectedBarcode();
            if (bardata != null) {
                bardata.observe(this, new Observer<FirebaseVisionBarcode>() {
                    @Override
                    public final void onChanged(FirebaseVisionBarcode barcode) {
                        // The preview is stopped before finishing so no further frames are
                        // analysed; stopCameraSource also clears the detection held by the view
                        // model.
                        if (barcode != null && !TextUtils.isEmpty(barcode.getDisplayValue())) {
                            logger.debug("Barcode detected: " + barcode.getDisplayValue());
                            stopCameraSource();
                            onCodeReceived(requireNonNull(barcode.getDisplayValue()));
                        }
                    }
                });
            }
        }
    }

    private void observeErrors() {
        if (viewModel != null) {
            final LiveData<Throwable> errdata = viewModel.getDetectionError();
            if (errdata != null) {
                errdata.observe(this, new Observer<Throwable>() {
                    @Override
                    public final void onChanged(Throwable throwable) {
                        // FirebaseMLException failures get a dialog offering retry; any other
                        // error gets a single OK button, which finishes the activity.
                        if (throwable != null && !detectionFailed) {
                            logger.error(throwable, "Barcode detection error.");
                            stopCameraSource();
                            if (throwable instanceof FirebaseMLException) {
                                showFailureDialog(getString(R.string.err_code_detection_failed), throwable, true);
                            } else {
                                showFailureDialog(getString(R.string.err_code_detection_failed), throwable, false);
                            }
                        }
                    }
                });
            }
        }
    }

    private void observeWorkflowState() {
        requireNonNull(viewModel).getWorkflowState().observe(this, new Observer<ScanWorkflowViewModel.WorkflowState>() {
            @Override
            public final void onChanged(ScanWorkflowViewModel.WorkflowState workflowState) {
                // Null states and repeats of the state already acted on are ignored.
                if (workflowState == null) {
                    return;
                } else if (CodeScannerFragment.this.workflowState != null &&
                        CodeScannerFragment.this.workflowState.equals(workflowState)) {
                    return;
                }
                CodeScannerFragment.this.workflowState = workflowState;
                logger.debug("Current workflow state: " + CodeScannerFragment.this.workflowState.name());
                // DETECTING and CONFIRMING need a live preview, while SEARCHING, DETECTED and
                // SEARCHED stop it; any other state, such as NOT_STARTED, leaves the camera as it
                // is.
                switch (workflowState) {
                    case DETECTING:
                    case CONFIRMING: {
                        startCameraSource();
                    }
                    break;
                    case SEARCHING:
                    case DETECTED:
                    case SEARCHED: {
                        stopCameraSource();
                    }
                    break;
                }
            }
        });
    }

    /**
     * With retrying true the dialog has a try-again button and a cancel button under the retry
     * tag; otherwise it has only OK under the plain failure tag.
     */
    private void showFailureDialog(final String message, final Throwable throwable, boolean retrying) {
        final String buttonText = getString(retrying ? R.string.btn_try_again_q :
                R.string.btn_ok);
        final String cancelText = retrying ? getString(R.string.btn_cancel) : null;
        // The message and the throwable are merged into the dialog text by the scanner model's
        // text formatter.
        final String details = ScannerFragmentKt.getScannerModel(this).getTextFormatter().formatError(message, throwable);
        DialogUtil.showDialogFragment(this, MessageDialogFragment.newInstance(
                getString(R.string.appTitle),
                details,
                buttonText,
                cancelText,
                null), retrying ? TAG_SCANNER_FAILURE_OFFER_RETRY : TAG_SCANNER_FAILURE);
    }

    private void startCameraIfPermitted() {
        if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED) {
            initViewModel();
            if (viewModel != null) {
                // Marking the camera frozen before DETECTING is posted makes startCameraSource's
                // isCameraLive check pass, so the preview is started again, for example after a
                // retry.
                viewModel.markCameraFrozen();
            }
            // The local state is reset so the observer does not drop the DETECTING posted below as
            // a repeat of the current state.
            workflowState = ScanWorkflowViewModel.WorkflowState.NOT_STARTED;
            if (cameraSource != null) {
                // A new analyzer is attached on each call; if a start failure has already released
                // and cleared cameraSource, no processor is set and startCameraSource does
                // nothing.
                cameraSource.setFrameProcessor(new BarcodeAnalyzer(requireNonNull(viewModel)));
            }
            if (viewModel != null) {
                viewModel.setWorkflowState(ScanWorkflowViewModel.WorkflowState.DETECTING);
            }
        } else if (!inPermissionFlow) {
            // Set before the request so a resume during the permission flow takes neither branch.
            inPermissionFlow = true;
            requestCameraPermission(false);
        }
    }

    private void startCameraSource() {
        // The isCameraLive check makes repeated start requests no-ops while the preview runs.
        if (viewModel != null && cameraSource != null && !viewModel.isCameraLive()) {
            try {
                viewModel.markCameraLive();
                if (cameraPreview != null) {
                    cameraPreview.start(cameraSource);
                }
                scannerBox.setVisibility(View.VISIBLE);
            } catch (Throwable t) {
                logger.error(t, getString(R.string.err_failed_to_start_the_qr_scanner));
                // After a failed start the source is released and cleared, so later start attempts
                // skip the camera until onCreateView creates a new source.
                cameraSource.release();
                cameraSource = null;
                showFailureDialog(
                        getString(R.string.err_failed_to_start_the_qr_scanner),
                        t,
                        false);
            }
        }
    }

    private void startManualEntry() {
        logger.debug("startManualEntry");
        requireActivity().finish();
    }

    /**
     * clearDetection runs even when the camera is already frozen, so a stale barcode is dropped
     * either way.
     */
    private void stopCameraSource() {
        if (viewModel != null) {
            if (viewModel.isCameraLive()) {
                viewModel.markCameraFrozen();
                if (cameraPreview != null) {
                    cameraPreview.stop();
                }
            }
            viewModel.clearDetection();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored so a recreated fragment that was waiting on a permission answer does not ask
        // again.
        inPermissionFlow = savedInstanceState != null &&
                savedInstanceState.getBoolean(STATE_IS_IN_PERMISSION_FLOW);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_code_scanner, container, false);
        scannerBox = view.findViewById(R.id.box_code_scanner);
        scannerBox.setVisibility(View.INVISIBLE);
        cameraPreview = view.findViewById(R.id.preview_code_scanner);
        GraphicOverlay graphicOverlay = view.findViewById(R.id.overlay_code_scanner);
        cameraSource = new CameraSource(graphicOverlay);
        // This runs before onResume's call as well; initViewModel's guard keeps observers from
        // being registered twice.
        startCameraIfPermitted();
        logger.debug("onCreateView - type: " + getCodeType());
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cameraSource != null) {
            cameraSource.release();
        }
        cameraSource = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the register in onViewCreated, so dialog events stop reaching this fragment once
        // its view is gone.
        ScannerFragmentKt.getScannerModel(this).getEventBus().unregister(this);
        clearViewCache();
    }

    /**
     * Branch order matters: a retry dialog event with any action other than 0 is caught by the
     * failure branch and finishes the activity, so the later retry branch is reached only for
     * action 0.
     */
    @Subscribe
    public final void onMessageDialogFragmentEvent(DialogEvent event) {
        logger.debug("onMessageDialogFragmentEvent: " + event);
        if (event.isFor(TAG_UNABLE_TO_SCAN_WITHOUT_PERMISSION)) {
            requireActivity().finish();
        } else if (event.isFor(TAG_PERMISSION_EXPLANATION)) {
            // On the rationale dialog, action 0 goes on to the system request and any other action
            // closes the activity.
            if (event.isForAction(0)) {
                requestCameraPermission(true);
            } else {
                requireActivity().finish();
            }
        } else if (event.isFor(TAG_LOADING, 3)) {
            // Unlike the other branches, a detached fragment returns quietly here instead of
            // letting requireActivity throw.
            if (getActivity() == null) {
                return;
            }
            requireActivity().finish();
        } else if (event.isFor(TAG_SCANNER_FAILURE) ||
                (event.isFor(TAG_SCANNER_FAILURE_OFFER_RETRY) &&
                        !event.isForAction(0))) {
            requireActivity().finish();
        } else if (event.isFor(TAG_SCANNER_FAILURE_OFFER_RETRY)) {
            if (event.isForAction(0)) {
                startCameraIfPermitted();
            }
        } else if (event.isFor(TAG_PROMPT_FOR_MANUAL_ENTRY)) {
            startManualEntry();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping on pause releases the preview; onResume posts DETECTING again through
        // startCameraIfPermitted.
        stopCameraSource();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Other request codes go to the superclass; this fragment asks only with code 0.
        if (requestCode != 0) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // An empty grantResults, which is what an interrupted request returns, counts as a denial
        // and falls through to the error dialog.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            logger.debug("onRequestPermissionsResult - we got the permission!");
            // The flag is cleared only on a grant; after a denial it stays set, so onResume will
            // not prompt again before the error dialog finishes the activity.
            inPermissionFlow = false;
            startCameraIfPermitted();
            return;
        }
        DialogUtil.showDialogFragment(this, MessageDialogFragment.newInstance(
                getString(R.string.appTitle),
                getString(R.string.err_permission_not_granted),
                getString(R.string.btn_ok)),
                TAG_UNABLE_TO_SCAN_WITHOUT_PERMISSION);
    }

    @Override
    public void onResume() {
        super.onResume();
        startCameraIfPermitted();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate can restore it after recreation.
        outState.putBoolean(STATE_IS_IN_PERMISSION_FLOW, inPermissionFlow);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ScannerFragmentKt.getScannerModel(this).getEventBus().register(this);
    }

    /**
     * Empties the view cache if one exists; it is called from onDestroyView.
     */
    public void clearViewCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    public static final class Factory {
        private Factory() {
        }

        /**
         * Builds a fragment whose arguments hold codeType, which getCodeType requires to be
         * present.
         */
        public final CodeScannerFragment newInstance(int codeType) {
            final CodeScannerFragment fragment = new CodeScannerFragment();
            final Bundle args = new Bundle();
            args.putInt(ARG_CODE_TYPE, codeType);
            fragment.setArguments(args);
            return fragment;
        }
    }
}
