/*
 * Full-width dialog anchored to the bottom of the screen that shows either a list (type "sign") or
 * a company name input with a button, and reports the choice to the host activity through
 * SignSelectListener. newInstance stores type and company in the arguments, onCreate reads the
 * type, and onCreateView binds the views and picks which part to show. The button reports
 * (company, 0), while a list tap reports (null, position); both then dismiss. An empty company
 * name sets an error, and any further typing clears it.
 */
package com.zenlevex.cloud.sign.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.OnTextChanged;

import com.zenlevex.cloud.sign.R;

/**
 * 用于签发签名
 */
public class SignFragment extends DialogFragment {
	/**
	 * Read from the arguments in onCreate, which runs before onCreateView, so the visibility
	 * branch there sees it.
	 */
	private String type;
	private SignSelectListener listener;

	@Bind(R.id.fragment_sign_listView)
	ListView listView;

	@Bind(R.id.fragment_sign_companyInput)
	EditText companyInput;

	public interface SignSelectListener {
		public void onSignSelected(String company, int signNum);
	}

	public SignFragment() {
		super();
	}

	public static SignFragment newInstance(String type, String company) {
		SignFragment signFragment = new SignFragment();
		Bundle args = new Bundle();
		args.putString("type", type);
		// A null company is stored as "", so onCreateView can call length() on it; for example,
		// newInstance("edit", null) leaves the cursor at 0.
		args.putString("company", company==null? "" : company);
		signFragment.setArguments(args);
		return signFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Window window = getDialog().getWindow();
		// The content view is passed only to supply layout params; attachToRoot is false because
		// DialogFragment adds the returned view itself.
		View v = inflater.inflate(R.layout.fragment_sign, (ViewGroup) window.findViewById(android.R.id.content), false);
		//设置宽度为屏宽, 靠近屏幕底部。
	    window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
	    window.setGravity(Gravity.BOTTOM);
	    //去掉白边
	    window.setBackgroundDrawable(null);

		ButterKnife.bind(SignFragment.this, v);

		// Any other type, including null, takes the company-input branch.
		if("sign".equals(type)){
			listView.setVisibility(View.VISIBLE);
		}else{
			v.findViewById(R.id.fragment_sign_companyLayout).setVisibility(View.VISIBLE);
			String company = getArguments().getString("company");
			companyInput.setText(company);
			// Moves the cursor to the end of the prefilled text; for example, "Acme" puts it at 4.
			companyInput.setSelection(company.length());
		}

		return v;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if(context instanceof SignSelectListener){
			listener = (SignSelectListener) context;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		type = getArguments().getString("type");
	}

	//签名按钮
	@OnClick(R.id.fragment_sign_button)
	public void onButtonClick(View view) {
		String companyText = companyInput.getText().toString();
		// An empty name shows the error on the TextInputLayout, which holds the input inside its
		// own frame.
		if (TextUtils.isEmpty(companyText)){
			((TextInputLayout) (companyInput.getParent().getParent())).setError(getString(R.string.app_ui_et_pleaseInputConpanyName));
		} else {
			// With no listener, the tap does nothing and the dialog stays open.
			if(listener != null){
				listener.onSignSelected(companyText, 0);
				dismiss();
			}
		}
	}

	//listview条目点击事件
	@OnItemClick(R.id.fragment_sign_listView)
	public void onItemClick(ListView listView, View view, int position, long id) {
		if(listener != null){
			// The company is null on this path, and the list position is sent as signNum.
			listener.onSignSelected(null, position);
			dismiss();
		}
	}

	//公司输入框文本改变事件
	@OnTextChanged(value = R.id.fragment_sign_companyInput, callback = OnTextChanged.Callback.TEXT_CHANGED)
	void onTextChanged(CharSequence text, int start, int before, int count) {
		((TextInputLayout) (companyInput.getParent().getParent())).setError(null);
	}
}
