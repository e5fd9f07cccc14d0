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
 * Front capture screen over the camera fragment: its capture button takes the picture of the
 * document's front, which is handed on through listener.
 */
public class CaptureUiFragment extends BaseCaptureFragment {
    /**
     * When null, the picture is cached and nothing else happens.
     */
    public CaptureListener listener;

    public interface CaptureListener {
        void onFrontCaptured(Bitmap cropped, Bitmap original);
    }

    public static CaptureUiFragment newInstance() {
        return new CaptureUiFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ekyc_capture_front, container, false);
        view.findViewById(R.id.viewCaptureFront).setOnTouchListener(new CameraTouchListener(this));
        view.findViewById(R.id.btnCaptureFront).setOnClickListener(new CaptureClickListener(this));
        view.findViewById(R.id.btnExitCaptureFront).setOnClickListener(new ExitFragmentClickListener(this));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera routes its next picture by this state (PictureCallback).
        currentFragmentState = SDKEnum.UIFragmentEnum.FRONT.getValue();
        // Capture is switched back on each time this screen shows, because the portrait screen
        // switches it off when it takes its picture. Without a host activity nothing is enabled.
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
        // Only the full picture is cached as "front_preview"; the crop exists only in what goes to
        // the listener.
        ImageCache.save(original, "front_preview");
        if (listener != null) {
            // The listener takes the crop first, the reverse of this method's parameter order.
            listener.onFrontCaptured(cropped, original);
        }
    }
}
