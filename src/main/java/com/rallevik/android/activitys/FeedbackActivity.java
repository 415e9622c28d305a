/*
 * Collects free-text feedback and sends it to the server. The button calls commit, which rejects
 * empty input with a toast and otherwise posts the text. onApiFeedbackResult then shows the
 * server's info message and closes the screen.
 */
package com.rallevik.android.activitys;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.rallevik.android.BaseTitleActivity;
import com.rallevik.android.R;
import com.rallevik.android.api.Api;
import com.rallevik.android.api.CommonResult;

public class FeedbackActivity extends BaseTitleActivity{
    private EditText editText;
    private Button commitBtn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenTitle("意见反馈");
    }

    @Override
    protected View initContentView() {
        View root = LayoutInflater.from(this).inflate(R.layout.activity_feedback, null);
        editText = (EditText) root.findViewById(R.id.feedback_edittext);
        commitBtn = (Button) root.findViewById(R.id.feedback_commit);
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });
        return root;
    }

    private void commit(){
        String info = editText.getText().toString();
        // Only zero-length input is stopped; whitespace-only text is still sent.
        if(TextUtils.isEmpty(info)){
            Toast.makeText(this, "输入不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // The string matches the name of the public callback onApiFeedbackResult below.
        Api.feedback(info, CommonResult.class, mApiHandler, "onApiFeedbackResult");
    }

    public void onApiFeedbackResult(Message msg){
        // Any reply with arg1 == 1 closes the screen, whatever its error field holds. Other
        // replies leave the typed text in place.
        if(msg.arg1==1){
            CommonResult commonResult = (CommonResult) msg.obj;
            Toast.makeText(this,commonResult.info,Toast.LENGTH_LONG).show();
            finish();
        }
    }
}
