/*
 * Turns a quality-check response, given as a JSON string, into coloured verdicts on a
 * QualityFragment's text views. run parses the response into four QualityLevel values and then, in
 * its finally block, fills the first, second and third rows and the overall result, incrementing
 * the shared SdkConfig.passedChecks counter as it goes. Because it calls setText and setTextColor
 * on the fragment's views, it must run on the thread that owns those views, with the fragment
 * still attached so getString and getResources work.
 */
package app.capture.fragment;

import com.telviren.idg.sdk.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.capture.util.SdkUtils;
import app.capture.util.SdkConfig;

public class QualityResultTask implements Runnable {
    /**
     * Both fields are fixed at construction: the raw response to parse and the fragment whose
     * views receive the verdicts.
     */
    public final String responseJson;
    public final QualityFragment fragment;

    public QualityResultTask(QualityFragment fragment, String receivedJson) {
        this.fragment = fragment;
        this.responseJson = receivedJson;
    }

    @Override
    public void run() {
        // All four levels start at NOT_CHECKED and keep that value unless the success path assigns
        // them. NOT_CHECKED matches neither branch of the first three rows, so those rows keep
        // whatever text they already had.
        QualityFragment.QualityLevel imageQulity1 = QualityFragment.QualityLevel.NOT_CHECKED;
        QualityFragment.QualityLevel imageQulity2 = imageQulity1;
        QualityFragment.QualityLevel imageQulity3 = imageQulity1;
        QualityFragment.QualityLevel fakeface = imageQulity1;
        try {
            JSONObject qualityResult = new JSONObject(this.responseJson);
            // Only a response whose message equals "IDG-00000000" and that has an "object" entry
            // is read. Any other message leaves every level at NOT_CHECKED. A missing "message",
            // or an "object" that is not a JSON object, makes getString or getJSONObject throw,
            // which ends in the catch with the same result.
            if (qualityResult.getString("message").equals("IDG-00000000") && qualityResult.has("object") && qualityResult.getJSONObject("object") != null) {
                JSONObject qualityObject = qualityResult.getJSONObject("object");
                if (qualityObject.has("warning") && qualityObject.getJSONArray("warning") != null && qualityObject.getJSONArray("warning").length() > 0) {
                    JSONArray qualities = qualityObject.getJSONArray("warning");
                    ArrayList<String> qualityArray = new ArrayList<>();
                    // Each entry is converted with String.valueOf and blank ones are dropped.
                    // Matching below is exact, so a repeated code has no extra effect.
                    for (int i = 0; i < qualities.length(); i++) {
                        String quality = String.valueOf(qualities.get(i));
                        if (!SdkUtils.isBlank(quality)) {
                            qualityArray.add(quality);
                        }
                    }
                    // Each level depends only on whether one exact code is present. Unknown codes
                    // are ignored, so warnings ["other"] give all four levels GOOD.
                    if (qualityArray.contains("id_mo_nhoe")) {
                        imageQulity1 = QualityFragment.QualityLevel.BAD;
                    } else {
                        imageQulity1 = QualityFragment.QualityLevel.GOOD;
                    }
                    if (qualityArray.contains("ngay_cap_mo_nhoe")) {
                        imageQulity2 = QualityFragment.QualityLevel.BAD;
                    } else {
                        imageQulity2 = QualityFragment.QualityLevel.GOOD;
                    }
                    if (qualityArray.contains("anh_dau_vao_mat_goc")) {
                        imageQulity3 = QualityFragment.QualityLevel.BAD;
                    } else {
                        imageQulity3 = QualityFragment.QualityLevel.GOOD;
                    }
                    if (qualityArray.contains("anh_dau_vao_mo_nhoe")) {
                        fakeface = QualityFragment.QualityLevel.BAD;
                    } else {
                        fakeface = QualityFragment.QualityLevel.GOOD;
                    }
                } else {
                    // no warnings: every check passed
                    imageQulity1 = QualityFragment.QualityLevel.GOOD;
                    imageQulity2 = QualityFragment.QualityLevel.GOOD;
                    imageQulity3 = QualityFragment.QualityLevel.GOOD;
                    fakeface = QualityFragment.QualityLevel.GOOD;
                }
            }
        } catch (Exception e2) {
            // A parse failure is only logged. All four levels are assigned together after the
            // loop, so they are either all still NOT_CHECKED or all set.
            e2.printStackTrace();
        } finally {
            // results are shown whether or not parsing succeeded
            if (imageQulity1 == QualityFragment.QualityLevel.GOOD) {
                // SdkConfig.passedChecks is a shared static counter, incremented once per passing
                // display branch. When all checks pass, one run adds 4: first, second, third and
                // overall. It is never reset here, so repeated runs keep accumulating.
                SdkConfig.passedChecks++;
                this.fragment.firstResultText.setText(this.fragment.getString(R.string.rs_quality_good));
                this.fragment.firstResultText.setTextColor(this.fragment.getResources().getColor(R.color.md_green_600));
            } else if (imageQulity1 == QualityFragment.QualityLevel.BAD) {
                this.fragment.firstResultText.setText(this.fragment.getString(R.string.rs_quality_mo_nhoe));
                this.fragment.firstResultText.setTextColor(this.fragment.getResources().getColor(R.color.md_red_600));
            }
            if (imageQulity2 == QualityFragment.QualityLevel.GOOD) {
                SdkConfig.passedChecks++;
                this.fragment.secondResultText.setText(R.string.rs_quality_good);
                this.fragment.secondResultText.setTextColor(this.fragment.getResources().getColor(R.color.md_green_600));
            } else if (imageQulity2 == QualityFragment.QualityLevel.BAD) {
                this.fragment.secondResultText.setText(R.string.rs_quality_mo_nhoe);
                this.fragment.secondResultText.setTextColor(this.fragment.getResources().getColor(R.color.md_red_600));
            }
            // The third row passes only when both imageQulity3 and fakeface are GOOD, and fails
            // when either is BAD. For example, warnings ["anh_dau_vao_mo_nhoe"] make the first and
            // second rows GOOD and the third row ekyc_rs_yes in red, add 2 to passedChecks, and
            // leave str_errorCode as the overall result.
            if (imageQulity3 == QualityFragment.QualityLevel.GOOD && fakeface == QualityFragment.QualityLevel.GOOD) {
                SdkConfig.passedChecks++;
                this.fragment.thirdResultText.setText(R.string.ekyc_rs_no);
                this.fragment.thirdResultText.setTextColor(this.fragment.getResources().getColor(R.color.md_green_600));
            } else if (imageQulity3 == QualityFragment.QualityLevel.BAD || fakeface == QualityFragment.QualityLevel.BAD) {
                this.fragment.thirdResultText.setText(R.string.ekyc_rs_yes);
                this.fragment.thirdResultText.setTextColor(this.fragment.getResources().getColor(R.color.md_red_600));
            }
            // The overall result needs all four levels GOOD. Unlike the rows, its else branch also
            // covers NOT_CHECKED, so a rejected or unparsable response still shows str_errorCode.
            if (imageQulity1 == QualityFragment.QualityLevel.GOOD && imageQulity2 == QualityFragment.QualityLevel.GOOD && imageQulity3 == QualityFragment.QualityLevel.GOOD && fakeface == QualityFragment.QualityLevel.GOOD) {
                SdkConfig.passedChecks++;
                this.fragment.resultText.setText(this.fragment.getResources().getString(R.string.str_hop_le));
                this.fragment.resultText.setTextColor(this.fragment.getResources().getColor(R.color.md_green_600));
            } else {
                this.fragment.resultText.setText(this.fragment.getResources().getString(R.string.str_errorCode));
                this.fragment.resultText.setTextColor(this.fragment.getResources().getColor(R.color.md_red_600));
            }
        }
    }
}
