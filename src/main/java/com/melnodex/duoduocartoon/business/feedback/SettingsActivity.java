/*
 * Settings menu that routes taps to the feedback, contact, policy, agreement and time pages, and
 * to a personalised-recommendation toggle. Flipping the toggle sends the new value to the server,
 * and the reply decides the final state. setPersonalRec writes that state to the toggle, stores it
 * under key_personal_rec via SpHelper and posts a NoopEvent. The toggle's listener is detached
 * while the state is written back, so the correction does not start another request.
 */
package com.melnodex.duoduocartoon.business.feedback;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;

import base.core.common.prefs.SpHelper;
import lib.core.base.util.ToastUtils;

import com.melnodex.duoduocartoon.R;
import com.melnodex.duoduocartoon.base.BaseActivity;
import com.melnodex.duoduocartoon.base.CommonWebActivity;
import com.melnodex.duoduocartoon.business.time.MenuVideoTimeActivity;
import com.melnodex.duoduocartoon.event.NoopEvent;
import com.melnodex.video.http.HttpResponse;
import com.melnodex.video.request.RequestParams;
import com.melnodex.video.request.ApiUrls;
import com.melnodex.video.request.ResponseCallbacks;
import com.melnodex.video.request.RequestFactory;

import org.greenrobot.eventbus.EventBus;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    private ToggleButton recToggle;

    /**
     * Applies the confirmed state. Without removing the listener first, setChecked would call
     * updateRecSetting again and start a new request whenever the value differs.
     */
    private void setPersonalRec(boolean rec) {
        if (recToggle != null) {
            recToggle.setOnCheckedChangeListener(null);
            recToggle.setChecked(rec);
            recToggle.setOnCheckedChangeListener(recCheckedListener);
            // Stored even when it only restores the previous value, so the saved flag always
            // matches what the toggle shows.
            SpHelper.putBoolean("key_personal_rec", rec);
            EventBus.getDefault().post(new NoopEvent());
        }
    }

    private void openWebPage(String url) {
        Intent intent = new Intent(this, CommonWebActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * The toggle already shows the new state while the request runs. A reply containing "ok" keeps
     * it; any other reply, or an error, sets the opposite value.
     */
    private void updateRecSetting(final boolean rec) {
        // The request carries 1 for on and 0 for off.
        RequestParams bean = ApiUrls.newPersonalRequest(rec ? 1 : 0);
        RequestFactory.newStringRequest()
                .executeSimple(bean,
                        new ResponseCallbacks.SimpleResultCallback<String>() {
                            @Override
                            public void onResult(String responseStr) {
                                if (!TextUtils.isEmpty(responseStr) && responseStr.contains("ok")) {
                                    setPersonalRec(rec);
                                } else {
                                    setPersonalRec(!rec);
                                }
                            }
                        },
                        new ResponseCallbacks.ErrorCallback() {
                            @Override
                            public void onError(HttpResponse serverError) {
                                ToastUtils.show("设置失败");
                                setPersonalRec(!rec);
                            }
                        });
    }

    /**
     * Initialised with the instance, before onCreate, so it exists when attached there and when
     * setPersonalRec re-attaches it.
     */
    private CompoundButton.OnCheckedChangeListener recCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            updateRecSetting(isChecked);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        findViewById(R.id.v_feedback).setOnClickListener(this);
        findViewById(R.id.v_contact).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.v_privacy).setOnClickListener(this);
        findViewById(R.id.v_agreement).setOnClickListener(this);
        findViewById(R.id.v_time).setOnClickListener(this);
        findViewById(R.id.v_rec).setOnClickListener(this);

        recToggle = (ToggleButton) findViewById(R.id.rec_tbtn);
        // Defaults to on when nothing is stored. The listener is attached only after the initial
        // state is set, so restoring it sends no request.
        recToggle.setChecked(SpHelper.getBoolean("key_personal_rec", true));
        recToggle.setOnCheckedChangeListener(recCheckedListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.v_feedback:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.v_contact:
                startActivity(new Intent(this, ContactActivity.class));
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.v_privacy:
                openWebPage(FeedbackActivity.PRIVACY_POLICY_URL);
                break;
            case R.id.v_agreement:
                openWebPage(FeedbackActivity.PRIVACY_AGREEMENT_URL);
                break;
            case R.id.v_time:
                startActivity(new Intent(this, MenuVideoTimeActivity.class));
                break;
            case R.id.v_rec:
                // A programmatic toggle still fires recCheckedListener, so tapping the row behaves
                // like tapping the switch.
                recToggle.toggle();
                break;
            default:
                break;
        }
    }
}
