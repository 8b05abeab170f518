/*
 * Shows a dialog that downloads an organization tree and lets the user pick one leaf of it. The
 * constructor inflates the layout and widens the window to 90% of the screen width. It then calls
 * getOrg, which starts an HttpThread that reports back to the handler with what 37. The handler
 * parses the reply, builds a SimpleTreeAdapter for the list and installs a click listener that
 * stores the tapped leaf's id in org_id and its chain of names in nodeNames. Callers attach their
 * own button listeners and read the choice through getOrgId and getOrgInfo.
 */
package com.belnovex.volunteer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belnovex.volunteer.R;
import com.belnovex.volunteer.entity.AppInfo;
import com.belnovex.volunteer.thread.HttpThread;
import com.belnovex.volunteer.tree.Bean;
import com.belnovex.volunteer.tree.Node;
import com.belnovex.volunteer.tree.SimpleTreeAdapter;
import com.belnovex.volunteer.tree.TreeListViewAdapter;
import com.belnovex.volunteer.util.MyJSON;

import java.util.ArrayList;
import java.util.List;

//行政区划
public class ManagerUnitsDialog extends Dialog{
    
    private TextView title_tv;
    private TextView on_btn;
    private TextView off_btn;
    private ListView mTree;
    private SimpleTreeAdapter orgSpinnerAdapters; // 机构适配器
    private TextView error_cue_tv;
    private Context context;

    private ProgressBar tree_progressBar;
    
    private int org_id; //机构id

    private List<String> nodeNames;     //选中的机构信息


    /**
     * Built with the no-argument Handler constructor, so it is tied to the looper of the thread
     * that creates the dialog, and handleMessage runs on that thread, which lets it touch the
     * views directly.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Only messages whose obj is a non-empty String are processed; a null or empty reply
            // leaves the progress bar showing.
            if (msg != null) {
                String str = (String) msg.obj;
                if (str!= null && str.length() > 0) {
                    if (msg.what == 37) { //行政区划列表
                        // The status code picks the branch: "0" builds the tree, "101" shows the
                        // token_error string, and any other code shows the second element returned
                        // by codeMessageResult as a toast.
                        String code = MyJSON.onlyOneResult(str);
                        if ("0".equals(code)) {
                            List<Bean> list = MyJSON.OrgResult(str);
                            try {
                                orgSpinnerAdapters = new SimpleTreeAdapter(mTree,context, list,
                                        0);
                                orgSpinnerAdapters.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                                    @Override
                                    public void onClick(Node node, int position) {
                                        // Only leaf taps change the selection; tapping a branch
                                        // node keeps the previous org_id and names.
                                        if (node.isLeaf()) {
                                            org_id = node.getId();
                                            // Clearing first makes each leaf tap replace the
                                            // selection instead of adding to it. The list is then
                                            // filled leaf first and walked up through getParent
                                            // until null, so leaf X under B under root A yields
                                            // [X, B, A].
                                            nodeNames.clear();
                                            nodeNames.add(node.getName());
                                            Node my_node = node.getParent();
                                            while (my_node != null){
                                                nodeNames.add(my_node.getName()); //把所有的父节点都add上去
                                                my_node = my_node.getParent();
                                            }
                                        }
                                    }
                                });
                                mTree.setAdapter(orgSpinnerAdapters);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // 显示当前没有下面的行政区划
                                error_cue_tv.setVisibility(View.VISIBLE);

                            }
                        } else if ("101".equals(code)) {
                            Toast.makeText(context,
                                    context.getString(R.string.token_error), Toast.LENGTH_SHORT)
                                    .show();
                        }else {
                            String[] strs = MyJSON.codeMessageResult(str);
                            Toast.makeText(context, strs[1], Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Runs for every non-empty reply, whatever its what value or status code.
                    tree_progressBar.setVisibility(View.GONE);
                }
            }
        }
    };



    /**
     * init must run before getOrg, because getOrg touches tree_progressBar. nodeNames is created
     * here, before any reply can install the click listener that fills it.
     */
    public ManagerUnitsDialog(Context context){
        super(context, R.style.Dialog);
        this.context = context;
        init();
        nodeNames = new ArrayList<String>();

        //取出屏幕宽高
        int width_p = AppInfo.screenWidth;
        // A width of 0 skips resizing and keeps the style's width; otherwise 1080 becomes
        // (int)(1080*0.9) = 972 pixels.
        if (width_p != 0) {

            Window dialogWindow = this.getWindow();
            if (dialogWindow != null) {
                WindowManager.LayoutParams params = dialogWindow.getAttributes();
                params.width = (int)(width_p*0.9);
                dialogWindow.setAttributes(params);
            }
        }

        getOrg();
    }
    
    
    // 获取机构
    private void getOrg() {
        // Shown before the request starts; the handler hides it again.
        tree_progressBar.setVisibility(View.VISIBLE);
        HttpThread ht = new HttpThread(context,"user/list_org/", handler, 37, null,
                17);
        ht.start();
    }
    
    private void init(){

        View v = LayoutInflater.from(getContext()).inflate(R.layout.manager_units_dialog_layout, null);
        title_tv = (TextView) v.findViewById(R.id.md_title);
        on_btn = (TextView) v.findViewById(R.id.md_on_btn);
        off_btn = (TextView) v.findViewById(R.id.md_off_btn);
        mTree = (ListView) v.findViewById(R.id.md_tree_lv);
        error_cue_tv = (TextView)v.findViewById(R.id.md_tree_error_cue_tv);
        tree_progressBar = (ProgressBar)v.findViewById(R.id.md_tree_progressBar);

        super.setContentView(v);
    }

    //隐藏右边取消按钮
    public void goneCancelBtn(){
        off_btn.setVisibility(View.GONE);
    }

    //设置标题内容
    public void setTitleText(String title){
        title_tv.setText(title);
    }

    //得到机构的信息
    public List<String> getOrgInfo(){
        // Returns null rather than an empty list until a leaf has been picked. The list returned
        // is the dialog's own, so a later leaf tap clears and refills what the caller holds.
        if (nodeNames != null && nodeNames.size() > 0){
            return nodeNames;
        }
        return null;
    }
    //得到机构id
    public int getOrgId(){
        // Stays 0 until a leaf is tapped.
        return org_id;
    }

    /**
     * No default listener is attached here, so the dialog closes only if the caller's listener
     * dismisses it.
     */
    public void setOnBtnOnClickListener(View.OnClickListener listener){
        on_btn.setOnClickListener(listener);
    }

    public void setOffBtnOnClickListener(View.OnClickListener listener){
        off_btn.setOnClickListener(listener);
    }

}
