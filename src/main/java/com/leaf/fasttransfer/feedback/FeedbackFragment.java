/*
 * Shows a feedback form whose send button checks for a network, rejects empty text, then hands a
 * JSON payload to FeedbackSender. After sending, it schedules message 0 one second later on the
 * fragment's handler. handleMessage answers that message with a thank-you toast and closes the
 * hosting activity. Views are bound in onCreateView and the click listener is attached later in
 * onActivityCreated, so the button field is already set by then.
 */
package com.leaf.fasttransfer.feedback;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.leaf.fasttransfer.base.BaseFragment;
import com.leaf.fasttransfer.util.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

import supershare.file.transfer.R;

public class FeedbackFragment extends BaseFragment {
    private EditText suggestionInput;
    private Button sendButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layoutView = inflater.inflate(R.layout.fragment_feedback_layout, container, false);
        bindViews(layoutView);
        return layoutView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupSendButton();
    }

    private void bindViews(View view) {
        suggestionInput = (EditText) view.findViewById(R.id.sug);
        sendButton = (Button) view.findViewById(R.id.send);
    }

    /**
     * The checks run in order, network first and then empty text; only when both pass is anything
     * sent.
     */
    private void setupSendButton() {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable()) {
                    Toast.makeText(getActivity(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
                } else {
                    String suggestion = suggestionInput.getText().toString();
                    // TextUtils.isEmpty rejects only null or zero-length text, so text made only
                    // of spaces is still sent.
                    if (TextUtils.isEmpty(suggestion)) {
                        Toast.makeText(getActivity(), getString(R.string.feedback_empty), Toast.LENGTH_SHORT).show();
                    } else {
                        // The payload has two string fields, for example {"feedback":"slow on
                        // wifi","app_name":"FileManager"}.
                        JSONObject json = new JSONObject();
                        try {
                            json.put("feedback", suggestion);
                            json.put("app_name", "FileManager");
                        } catch (JSONException e) {
                        }
                        FeedbackSender.send(getActivity(), json.toString());
                        // The thank-you and the finish come 1000 ms after send returns, through
                        // what 0 in handleMessage.
                        handler.sendEmptyMessageDelayed(0, 1000);
                    }
                }
            }
        });
    }

    @Override
    protected void handleMessage(Message message) {
        switch (message.what) {
            case 0:
                // The thank-you and the finish happen only while the fragment is still attached.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getString(R.string.feedback_thank), Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                }
                return;
            default:
                return;
        }
    }
}
