/*
 * Gives a ListView an elastic overscroll. While the finger drags past the first or last item, the
 * list's layout is shifted by half the drag, and its original bounds are saved on the first shift.
 * On release or cancel, a 200 ms TranslateAnimation slides it back, then the saved bounds are
 * restored. The listener returns false so the list still scrolls normally.
 */
package music.hifistatus;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;

public class ElasticViewUtil{

    private ListView listView;
    // strore the ListView default position.
    private Rect normalRect = new Rect();

    /**
     * Y position of the previous touch event; 0 marks that no previous point is known.
     */
    private float y;

    /**
     * With a null list the touch listener is never installed and getListView returns null.
     */
    public ElasticViewUtil(ListView listView){
        if(listView == null){
            return;
        }

        this.listView = listView;
        setListOnTouch();
    }

    public ListView getListView(){
        return listView;
    }

    /**
     * move is previous Y minus current Y, so a positive value is an upward drag while the last
     * item is visible, and a negative one a downward drag while the first item is visible.
     */
    private boolean isNeedMove(float move){
        if(listView.getChildCount() > 0){
            if((listView.getLastVisiblePosition() == listView.getCount() - 1 && move > 0)
                    ||(listView.getFirstVisiblePosition() == 0 && move < 0)
                    ){
                return true;
            }
        }

        return false;
    }

    private void setListOnTouch(){
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        y = event.getY();
                        listView.clearAnimation();

                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        y = 0;

                        if(!normalRect.isEmpty()){
                            // 开启动画
                            TranslateAnimation animation = new TranslateAnimation(0, 0, 0, normalRect.top
                                    - listView.getTop());
                            animation.setDuration(200);
                            animation.setAnimationListener(new Animation.AnimationListener() {

                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // 清除动画
                                    listView.clearAnimation();
                                    // 设置回到正常的布局位置
                                    listView.layout(normalRect.left, normalRect.top, normalRect.right,
                                            normalRect.bottom);

                                    // Emptying the rect lets the next drag capture fresh bounds.
                                    normalRect.setEmpty();
                                }
                            });

                            listView.startAnimation(animation);
                        }

                        break;
                    case MotionEvent.ACTION_MOVE:
                        float tempY = 0;
                        // With no previous point, tempY equals the current Y, so the first move
                        // gives a gap of 0.
                        if(y == 0){
                            tempY = event.getY();
                        }else{
                            tempY = y;
                        }

                        float moveY = event.getY();

                        //当前移动的距离
                        int mGap = (int) (tempY - moveY);
                        y = moveY;
                        // Halving gives the rubber-band feel: a 20 px drag shifts the list 10 px.
                        int yGap = mGap / 2;

                        if(isNeedMove(mGap)){
                            if(normalRect.isEmpty()){
                                //保存正常的布局位置
                                normalRect.set(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                            }

                            //移动布局
                            v.layout(v.getLeft(), v.getTop() - yGap, v.getRight(), v.getBottom() - yGap);
                        }

                        break;
                    default:
                        break;
                }

                return false;
            }
        });
    }

}
