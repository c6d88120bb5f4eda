/*
 * Collects a feedback message with its type and a contact (email or phone) and submits them on a
 * background thread. The radio group sets feedbackType, and UpLoad checks both fields before
 * starting the thread. The thread calls AllApiImpl.InsertOpinion and passes the reply to
 * myHandler, which shows the result on the UI thread.
 */
package com.landario.nextbus.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.baidu.mobstat.StatService;
import com.landario.nextbus.R;
import com.landario.nextbus.base.BaseActivity;
import com.landario.nextbus.utils.Utils;
import com.landario.nextbus.web.AllApiImpl;
import com.landario.nextbus.web.WSError;

public class FeedBackActivity extends BaseActivity{
	private EditText content, phone;// 反馈内容与联系方式
	private RadioGroup radio_menu;
	private String feedbackType;
	private String feedbackContent;
	private String contact;
	public Handler myHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		radio_menu = (RadioGroup) findViewById(R.id.radio_menu);
		content = (EditText) findViewById(R.id.content);
		phone = (EditText) findViewById(R.id.phone);
		// This is the type sent if the user never changes the radio selection.
		feedbackType = "建议";
		// The Handler is created here on the main thread, so its toasts and finish() run on the UI
		// thread. Code 1 shows success and closes the screen, code 0 shows failure, and any other
		// code shows nothing.
		myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:// 提交失败
					showToatWithShort("提交失败");
					break;
				case 1:// 提交成功
					showToatWithShort("提交成功");
					FeedBackActivity.this.finish();// 销毁该页面
					break;
				}
				super.handleMessage(msg);
			}
		};
		radio_menu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_1:
					feedbackType = "建议";
					break;
				case R.id.rb_2:
					feedbackType = "故障";
					break;
				case R.id.rb_3:
					feedbackType = "其他";
					break;
				}
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	public void UpLoad(View v) { // 反馈信息的提交
		if (checkEditContentIsNull(content)) {
			showToatWithShort("请输入您的意见");
			content.requestFocus();
		} else if (checkEditContentIsNull(phone)) {
			showToatWithShort("请输入您的联系方式");
			phone.requestFocus();
		} else {
			// A contact containing "@" must pass Utils.isEmail. Otherwise only its length is
			// checked: exactly 11 characters, so "13800000000" passes and no digit check is made.
			// The length is measured before trimming, while the stored contact is trimmed.
			if (phone.getText().toString().indexOf("@") != -1) {// 包含“@”
				if (!Utils.isEmail(phone.getText().toString())) {
					showToatWithShort("邮箱不合法");
					phone.requestFocus();
					return;
				}
			} else {
				if (phone.getText().toString().length() != 11) {
					showToatWithShort("手机号码不合法");
					phone.requestFocus();
					return;
				}
			}
			// These values are copied into fields before the thread starts, and the thread reads
			// them, along with feedbackType, when it runs.
			feedbackContent = content.getText().toString().trim();
			contact = phone.getText().toString().trim();
			new Thread(new Runnable() { // 开启线程
						@Override
						public void run() {
							try {
								AllApiImpl mAllApi = new AllApiImpl();
								String returnJson = mAllApi.InsertOpinion(feedbackType, feedbackContent, contact);
								Log.e("returnJson", "returnJson=" + returnJson);
								Message message = new Message();
								// The server reply is parsed as an integer and used as the message
								// code. On WSError message 0 is sent, so the failure toast appears.
								message.what = Integer.valueOf(returnJson);
								myHandler.sendMessage(message);
							} catch (WSError e1) {
								Log.e("连接不到服务器","queryVersion-->连接不到服务器");
								myHandler.sendEmptyMessage(0);
								e1.printStackTrace();
							}
						}
					}).start();
		}
	}

	@Override
	public void Back(View v) {
		// finish() follows onBackPressed so the screen closes even if back handling is overridden.
		this.onBackPressed();	
		FeedBackActivity.this.finish();
	}
	@Override
	public void onResume() {
		super.onResume(); 
		StatService.onResume(this);
	}  
	@Override
	public void onPause() {
		super.onPause(); 
		StatService.onPause(this);
	}
}
