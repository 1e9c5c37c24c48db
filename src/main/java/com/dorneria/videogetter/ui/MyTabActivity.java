/*
 * Hosts several child activities as tabs inside one screen. addTab appends a label and an Intent
 * to two parallel lists and widens a single-row GridView menu. A tap on a menu cell restyles the
 * cells and starts the matching Intent through the LocalActivityManager, then shows that
 * activity's decor view alone in the ViewFlipper. clickPosition holds the selected index, and the
 * adapter reads it to pick each new cell's background. The views are found in onCreate, so addTab,
 * showTab and setTitleText work only after it has run.
 */
package com.dorneria.videogetter.ui;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dorneria.videogetter.R;

import java.util.ArrayList;
import java.util.List;

public class MyTabActivity extends ActivityGroup {
    private final static String TAG = "MyTabActivity";
    private ViewFlipper viewFlipper;
    private GridView menuView;
    private TextView titleView;
    private MyTabAdapter tabAdapter;
    public int GRAY_COLOR = 0x888888;
    public int GRAY_COLOR_2 = Color.rgb(0x55, 0x55, 0x55);
    public int BLUE_COLOR = Color.rgb(32, 181, 227);

    /**
     * Backgrounds for unselected and selected cells. The adapter uses them when it first builds a
     * cell, and handleItemClick uses them when the selection moves.
     */
    public int BG_NORMAL = R.drawable.tab_unselected;

    public int BG_SELECTED = R.drawable.tab_selected;

    /**
     * The label at index i is both the cell text and the LocalActivityManager id under which the
     * Intent at index i is started.
     */
    private List<String> tabTextList = new ArrayList<String>();
    private List<Intent> tabIntentList = new ArrayList<Intent>();

    private int lastClickPosition = -1;// 上一次点击的位置
    /**
     * Because this starts at 0, the first cell is drawn selected before any tap.
     */
    private int clickPosition = 0;// 当前点击的位置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_activity);
        viewFlipper = (ViewFlipper) findViewById(R.id.viewFillper);
        menuView = (GridView) findViewById(R.id.menuView);
        // 主要用于显示标题
        titleView = (TextView) findViewById(R.id.title);
        // 自己建的适配器，定制了样式
        tabAdapter = new MyTabAdapter(this, tabTextList);
        // The adapter keeps a reference to tabTextList itself, so tabs added later appear after
        // notifyDataSetChanged.
        menuView.setAdapter(tabAdapter);
        setMenuItemListener();
    }

    /**
     * Both lists grow together and share the tab index. Call only after onCreate, because
     * menuView must exist. The column count equals the tab count, so all tabs fit in one row.
     */
    protected void addTab(String text, Intent intent) {
        tabTextList.add(text);
        tabIntentList.add(intent);
        menuView.setNumColumns(tabTextList.size());
        tabAdapter.notifyDataSetChanged();
    }

    /**
     * Starts the tab's activity and records it as selected, but does not restyle cells.
     * Backgrounds follow clickPosition only when the adapter builds a new cell. A later tap on the
     * same index then does nothing, because handleItemClick sees no change.
     */
    protected void showTab(int index) {
        switchActivity(index);
        clickPosition = index;
    }

    protected void setTitleText(String title) {
        titleView.setText(title);
    }

    protected void setTitleText(int title) {
        titleView.setText(title);
    }

    private void setMenuItemListener() {
        menuView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                handleItemClick(position);
            }
        });
    }

    /**
     * The previous selection moves into lastClickPosition before the comparison. For example, with
     * clickPosition 1, a tap on cell 1 sets both values to 1 and returns without switching. A tap
     * on cell 2 sets last to 1 and current to 2, then restyles the cells and switches.
     */
    public void handleItemClick(int position) {
        // 当上次点击和这次点击位置相同时，不更新状态
        lastClickPosition = clickPosition;
        clickPosition = position;

        if (lastClickPosition != clickPosition) {
            menuView.setFocusable(false);
            for (int i = 0; i < tabTextList.size(); i++) {
                // getChildAt returns the menu's current child views by index, and the null check
                // skips any index that has no child view.
                LinearLayout tabLayout = (LinearLayout) menuView.getChildAt(i);
                if (tabLayout != null) {
                    if (i != position) {
                        tabLayout.setBackgroundResource(BG_NORMAL);
                    } else {
                        tabLayout.setBackgroundResource(BG_SELECTED);
                    }
                }
            }
            switchActivity(position);
        }
    }

    /**
     * An index outside the lists throws IndexOutOfBoundsException from List.get.
     */
    public void switchActivity(int index) {
        String activityId = tabTextList.get(index);
        Intent intent = tabIntentList.get(index);
        if (activityId != null) {
            Log.d(TAG, "Action = " + intent.getAction());
            showActivity(activityId, intent, false);
        }
    }

    /**
     * The flipper holds one child at a time: the old content is removed before the new decor view
     * is added, and showNext then displays it.
     */
    public void showActivity(String activityId, Intent intent, boolean openNew) {
        Window window = getLocalActivityManager().startActivity(activityId, intent);
        View view = window.getDecorView();
        viewFlipper.removeAllViews();
        viewFlipper.addView(view);
        viewFlipper.showNext();
    }

    // 一个适配器.。带有定制样式
    public class MyTabAdapter extends BaseAdapter {
        private int GRAY_COLOR = Color.rgb(170, 170, 170);
        private int BLUE_COLOR = Color.rgb(32, 181, 227);
        private Context context;
        // 标题
        private List<String> titles;

        public MyTabAdapter(Context context, List<String> titles) {
            this.context = context;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A cell is built only when no view is recycled. It is a vertical LinearLayout holding
            // one TextView, and its background is chosen from clickPosition at build time. The
            // label text is set after this branch, on every call.
            if (convertView == null) {
                LinearLayout layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.VERTICAL);
                if (position == clickPosition) {
                    layout.setBackgroundResource(BG_SELECTED);
                } else {
                    layout.setBackgroundResource(BG_NORMAL);
                }
                int padding = 0;
                layout.setPadding(padding, padding, padding, 0);
                convertView = layout;

                int leftColor, rightColor;
                if (position == 0) {
                    leftColor = rightColor = BLUE_COLOR;
                } else {
                    leftColor = rightColor = GRAY_COLOR;
                }
                TextView text = new TextView(context);
                LinearLayout.LayoutParams wrap = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT); // 自适应文字长度
                wrap.gravity = Gravity.CENTER;
                wrap.setMargins(0, 5, 0, 0);
                text.setLayoutParams(wrap);
                text.setGravity(Gravity.CENTER);
                // The tag lets the lookup below find the label again when a cell is recycled.
                text.setTag("text");
                text.setTextColor(Color.WHITE);
                text.setTextSize(11f);

                layout.addView(text);

                View view = new View(context);
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 9));
                view.setBackgroundColor(0x323232);
            }

            TextView text = (TextView) convertView.findViewWithTag("text");
            text.setText(titles.get(position));
            return convertView;
        }

    }
}
