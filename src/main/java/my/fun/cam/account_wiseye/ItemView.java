package my.fun.cam.account_wiseye;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Builds one list row entirely in code: an image on the left, a vertical column of a name and an
 * info line to its right, and a right-aligned strip of four image buttons. The views are kept in
 * package-visible fields so code in the same package can attach listeners, and the three get
 * methods fill in the image and texts.
 */
public class ItemView extends LinearLayout {
    ImageView img;
    TextView name, info;
    ImageButton RemoteVideoPlayBtn, downloadStartBtn, downloadStopBtn, downloadDeleteBtn;
    /**
     * Ids given to views so RelativeLayout rules can refer to them; the RIGHT_OF rule for the text
     * column uses IMG.
     */
    private final int IMG = 1;
    private final int MLAYOUT = 2;
 
    public ItemView(Context context) {
        super(context);
        initialView(context);
    }
 
    // 用代码构建布局
    private void initialView(Context context) {
        // The outer RelativeLayout holds three children: the image, the text column placed right
        // of it, and the button area.
        RelativeLayout aRelativeLayout = new RelativeLayout(context);        
        aRelativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
       
        addView(aRelativeLayout);        
        aRelativeLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // 图片项
        img = new ImageView(context);
        img.setId(IMG);
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); // 图片是包裹内容
        lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT); // 其相对于父布局居左
        lp1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        img.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        aRelativeLayout.addView(img, lp1); // 将组件添加到RelativeLayout父容器中
       
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp2.addRule(RelativeLayout.RIGHT_OF, IMG); // 其在IMG的右边
       
        //通过LinearLayout包住名和信息
        LinearLayout mLinearLayout = new LinearLayout(context);  
        mLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT,  LayoutParams.WRAP_CONTENT));
        mLinearLayout.setId(MLAYOUT);
        aRelativeLayout.addView(mLinearLayout,lp2);
        
        
        //通过RelativeLayout 放置按钮区域
        RelativeLayout mRelativeLayout = new RelativeLayout(context);
        // The button area spans the parent width so its inner strip can sit at the right edge.
        mRelativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        aRelativeLayout.addView(mRelativeLayout);
        
        //将名和信息包裹布局竖直排列
        mLinearLayout.setOrientation(LinearLayout.VERTICAL);
        
        name = new TextView(context);
       
        name.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        name.setTextSize(19);
       
        // A single line with MARQUEE ellipsizing scrolls long names endlessly (repeat limit -1),
        // but Android runs the marquee only on a focused or selected view, hence the focus calls.
        name.setSingleLine();
        name.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        name.setFocusable(true);
        name.setMarqueeRepeatLimit(-1);
        name.setFocusableInTouchMode(true);
        name.setHorizontallyScrolling(true);         
        name.requestFocus();
       
        info = new TextView(context);
       
        info.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        info.setTextSize(14);
        // Info uses the same endless marquee setup as the name, with smaller text.
        info.setSingleLine();
        info.setMarqueeRepeatLimit(-1);
        info.setFocusable(true);
       
        info.setFocusableInTouchMode(true);
        info.setHorizontallyScrolling(true);
        info.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        info.requestFocus();
       
        mLinearLayout.addView(name);  
        mLinearLayout.addView(info);
        
        
        
      //通过按钮占住LinearLayout区域
        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        
        // Horizontal strip; buttons appear left to right in the order added: play, download start,
        // download stop, delete.
        LinearLayout mLayout = new LinearLayout(context); 
        mLayout.setOrientation(LinearLayout.HORIZONTAL);
        mParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT); // 其相对于父布局居右
        mLayout.setLayoutParams(mParams);
        mRelativeLayout.addView(mLayout);
       
        RemoteVideoPlayBtn = new ImageButton(context);        
        RemoteVideoPlayBtn.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        RemoteVideoPlayBtn.setBackgroundResource(R.drawable.icon_remote_videoplay);
        mLayout.addView(RemoteVideoPlayBtn);
        
        downloadStartBtn = new ImageButton(context);        
        downloadStartBtn.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mLayout.addView(downloadStartBtn);
        
        downloadStopBtn = new ImageButton(context);        
        downloadStopBtn.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        downloadStopBtn.setBackgroundResource(R.drawable.icon_video_download_stop_1);
        mLayout.addView(downloadStopBtn);
        
        downloadDeleteBtn = new ImageButton(context);        
        downloadDeleteBtn.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        downloadDeleteBtn.setBackgroundResource(R.drawable.icon_video_delete_1);
        mLayout.addView(downloadDeleteBtn);
    }
 
    /**
     * 提供组件动态填充数据
     *
     * @param image
     *            int
     */
    public void getImage(int image) {
        // Takes a drawable resource id and sets it as the background, so it is stretched to the
        // view's bounds rather than drawn as the image source.
        img.setBackgroundResource(image);
    }
 
    /**
     * @param fileName
     *            String
     */
    public void getFileName(String fileName) {
        // Replaces the first line of the row; a long name scrolls through the marquee set up in
        // initialView.
        name.setText(fileName);
    }
 
    /**
     * @param text
     *            String
     */
    public void getInfo(String text) {
        // Replaces the second, smaller line of the row.
        info.setText(text);
    }
}
