package com.telviren.idg.sdk.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;
import com.telviren.idg.sdk.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import app.capture.fragment.*;

@RunWith(RobolectricTestRunner.class)
public class C2ScratchTest {
    @Test
    public void tabs() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), VnptOcrActivity.class).putExtra("SHOW_DIALOG_SUPPORT", false);
        VnptOcrActivity a = Robolectric.buildActivity(VnptOcrActivity.class, i).setup().get();
        ResultFragment3 r3 = ResultFragment3.newInstance();
        a.showFragment(r3);
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = a.findViewById(R.id.tabResult);
        assertEquals(2, tabs.getTabCount());
        System.out.println("TABS " + tabs.getTabAt(0).getText() + " / " + tabs.getTabAt(1).getText());
        ViewPager vp = a.findViewById(R.id.view_pager);
        vp.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        QualityFragment q = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) { System.out.println("FRAG " + f); if (f instanceof QualityFragment) q = (QualityFragment) f; }
        assertNotNull(q);
        assertNotNull(q.getView());
        new QualityResultTask(q, "{\"message\":\"IDG-00000000\",\"object\":{\"warning\":[\"anh_dau_vao_mat_goc\"]}}").run();
        new ValidationResultRunnable(q, false).run();
        new ErrorCodeDisplayTask(q).run();
        new CardAuthenticityResultUpdater(q, true).run();
        new ExpiryResultUpdater(q, false).run();
        new SameTypeResultUpdater(q, true).run();
        new ErrorMessagesRunnable(q, true, false, false, false, false, false).run();
        System.out.println("Q " + q.firstResultText.getText() + "|" + q.secondResultText.getText() + "|" + q.thirdResultText.getText() + "|" + q.resultText.getText() + "|" + q.statusText.getText() + "|" + q.authenticityView.getText() + "|" + q.expiryView.getText() + "|" + q.sameTypeView.getText() + "|" + q.messageView.getText());
        ResultFragment2 f2 = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (f instanceof ResultFragment2) f2 = (ResultFragment2) f;
        assertNotNull(f2);
        new ShowVersionRunnable(f2, "1.0").run();
        new ParseResponseRunnable(f2, "{\"message\":\"IDG-00000000\"}").run();
        new CompareResultUpdater(f2, "{\"message\":\"IDG-00000000\",\"object\":{\"msg\":\"MATCH\",\"result\":\"ok\"}}").run();
        new ShowErrorCodeRunnable(f2, true).run(); new HideErrorCodeRunnable(f2, true).run(); new ShowDocumentErrorRunnable(f2).run();
        System.out.println("R2 " + f2.tv_version_server.getText() + "|" + f2.tv_add_face_id.getText() + "|" + f2.tv_compare_result.getText() + "|" + f2.tvError.getText());
        a.findViewById(R.id.btnExit).performClick();
    }
}
