/*
 * Full-width bottom sheet listing template names taken from the "name" argument; tapping a row
 * opens HtmlTemplateActivity for that template and closes the sheet. The "name" and "id" arrays
 * are parallel and indexed by row position. onCreate sets the frameless style and reads both
 * arrays before onCreateView hands the names to the adapter.
 */
package com.zenlevex.cloud.sign.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenlevex.cloud.sign.R;
import com.zenlevex.cloud.sign.activity.HtmlTemplateActivity;

public class TemplateListFragment extends DialogFragment implements AdapterView.OnItemClickListener {
    private String[] names;
    private int[] ids;
    ArrayAdapter adapter;

    public TemplateListFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        View view = inflater.inflate(R.layout.fragment_templatelist, container, true);
        ListView lv = (ListView) view.findViewById(R.id.templateList_lv_contract);
        //去掉window的白边
        window.setBackgroundDrawableResource(R.color.transparent);
        // Removes the decor view's padding so the list spans the window edge to edge, with no
        // inset.
        window.getDecorView().setPadding(0, 0, 0, 0);
        //设置dialog样式
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;// 设置靠近底部
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Writes the changed attributes back; until this call the window does not apply the
        // gravity and size set above.
        window.setAttributes(lp);

        //向ListView提供数据
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names);
        // Each entry of names becomes one simple_list_item_1 row, so a row's position equals its
        // index in names and ids.
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 无边框样式, 使用自定义的 ActionSheetDialogStyle 主题
        setStyle(STYLE_NO_FRAME, R.style.ActionSheetDialogStyle);
        // Without arguments, both arrays stay null.
        if (getArguments() != null) {
            names = getArguments().getStringArray("name");
            ids = getArguments().getIntArray("id");
        }
    }

    //条目点击事件
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), HtmlTemplateActivity.class);
        // The position indexes both arrays; for example, tapping the third row sends ids[2]
        // together with names[2].
        intent.putExtra("templateId", ids[position]);
        intent.putExtra("templateName", names[position]);
        startActivity(intent);
        // Dismisses after starting the activity, so the sheet closes behind the new screen.
        dismiss();
    }
}
