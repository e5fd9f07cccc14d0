package app.capture.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telviren.idg.sdk.R;
import com.telviren.idg.sdk.utils.SDKEnum;

import app.cache.ImageCache;
import app.capture.util.SdkUtils;

/**
 * Back capture screen over the camera fragment: its capture button takes the picture of the
 * document's back, which is handed on through listener.
 */
public class ResultFragment extends BaseCaptureFragment {
    public ResultListener listener;

    public interface ResultListener {
        void onRearCaptured(Bitmap cropped, Bitmap original);
    }

    public static ResultFragment newInstance() {
        return new ResultFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ekyc_capture_rear, container, false);
        view.findViewById(R.id.viewCaptureRear).setOnTouchListener(new FaceTouchListener(this));
        view.findViewById(R.id.btnCaptureRear).setOnClickListener(new ProceedClickListener(this));
        view.findViewById(R.id.btnExitCaptureRear).setOnClickListener(new ExitActivityClickListener(this));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera routes its next picture by this state (PictureCallback).
        currentFragmentState = SDKEnum.UIFragmentEnum.REAR.getValue();
        if (getHostActivity() != null) {
            if (SdkUtils.isCamera2Mode()) {
                getHostActivity().cameraFragment.setCaptureEnabled(true);
            } else {
                getHostActivity().documentFragment.setCaptureEnabled(true);
            }
        }
    }

    /**
     * Called by the camera fragment with the full picture and its crop.
     */
    public void onImageCaptured(Bitmap original, Bitmap cropped) {
        ImageCache.save(original, "rear_preview");
        if (listener != null) {
            listener.onRearCaptured(cropped, original);
        }
    }
}
