/*
 * Lets the user post a comment about the item whose id arrives in the host activity's intent. The
 * id is read when the view's data is requested. A click on the button sends the typed text and
 * that id in one POST. A pre-send hook rewrites the request before it goes out. The server's reply
 * message is shown as a toast in every case, and the activity closes only when the reply reports
 * success.
 */
package com.obsalor.qiutuijianand.fragment.center;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obsalor.qiutuijianand.R;
import com.obsalor.qiutuijianand.fragment.BaseFragment;

import java.util.Map;

import materialdesign.views.ButtonRectangle;

import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.NetPostTask;
import org.elnetra.utils.task.SimpleTask;

public class CommentFragment extends BaseFragment {
	public static final String INENT_KEY_ID = "key_id";

	private EditText editText;
	private ButtonRectangle btn;
	private String talentguid;

	public CommentFragment() {
		super(true);
	}

	@Override
	protected void onCreateViewRequestData() {
		super.onCreateViewRequestData();
		// Read once here and reused by every later submit; it stays null if the extra is absent.
		talentguid = this.getActivity().getIntent().getStringExtra(INENT_KEY_ID);
	}

	@Override
	public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_comment, container, false);
		editText = (EditText) root.findViewById(R.id.comment_edit);
		btn = (ButtonRectangle) root.findViewById(R.id.comment_btn);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is sent as typed, with no trimming or empty check, so a blank comment
				// still reaches the server.
				submitData(editText.getText().toString());
			}
		});
		return root;
	}

	private void submitData(String content) {
		NetPostTask task = new NetPostTask(getActivity());
		Map<String, String> params = RequestObject.getParamsMap(getActivity());
		params.put("Content", content);
		params.put("talentguid", talentguid);
		task.setCycleListener(new SimpleTask.CycleListener() {

			// talentguid is sent in the query string instead of the post body
			@Override
			public void doPostBefore(RequestObject requestObject) {
				// Removing the key from the simple params right after appending it means the value
				// travels only once.
				requestObject.setUrl(requestObject.getUrl() + "&talentguid=" + talentguid);
				requestObject.getSimpleParams().remove("talentguid");
			}
		});
		RequestObject object = new RequestObject(getActivity(),
				"http://api.example/Api/PersonalComment/Post", params);
		task.doTask(object, new JsonBaseBean(), "正在提交...", new SimpleTask.GetTaskCallBack() {

			@Override
			public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
				JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
				// A ret of 0 is success and closes the host activity; any other value leaves the
				// form open so the user can retry.
				if (baseBean.getRet() == 0) {
					getActivity().finish();
				}
				// Runs on both outcomes, so the server's message is shown for success and failure
				// alike.
				ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
			}
		});
	}

}
