/*
 * Entry screen with two image buttons. One opens score analysis (AnalysisActivity) and the other
 * opens learning progress (ProgresActivity). Both clicks are routed through the activity's own
 * onClick, which switches on the view id.
 */
package net.ralnotor.pocket.parent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import net.ralnotor.pocket.parent.R;
import net.ralnotor.pocket.parent.application.MyActivity;

/*
应用中心界面
 */
public class AppCenterActivity extends MyActivity {

    private ImageView img_results,img_learning;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.learning));
        init();
    }

    /**
     * Both image views register this activity as their listener, so onClick must handle each id;
     * an unhandled id does nothing.
     */
    private void init() {
        img_results = (ImageView) findViewById(R.id.img_results);
        img_results.setOnClickListener(this);
        img_learning = (ImageView) findViewById(R.id.img_learning2);
        img_learning.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_results:
                //启动成绩分析Activity
                Intent results = new Intent(this, AnalysisActivity.class);
                startActivity(results);
                break;
            case R.id.img_learning2:
                //启动学习进度Activity
                Intent learning = new Intent(this, ProgresActivity.class);
                startActivity(learning);
                break;
        }
    }
}
