/*
 * Binds each shopping-cart entry to a list row that can be checked, expanded to show a quantity
 * editor, and swiped left to reveal a delete action. getView reuses one ViewHodler per row.
 * Combination entries are shown through a Combine copy, and plain goods through their standards.
 * Every quantity or standard change updates the goods, rewrites the count and total text, and
 * reports through CallBackData.send. Check and expand clicks go through the adapter's own onClick,
 * which finds the row's holder from the clicked view's tag. left() wires the swipe: the shared
 * openView field tracks the one row currently open, and a confirmed delete calls
 * CallBackData.remove.
 */
package com.tallarel.supermarket.adapter;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallarel.supermarket.R;
import com.tallarel.supermarket.eneity.Combine;
import com.tallarel.supermarket.eneity.ShoppingCarGoods;
import com.tallarel.supermarket.eneity.Standard;
import com.tallarel.supermarket.view.GoodsSubAddLayout;
import com.tallarel.supermarket.view.SwipeLay;
import com.tallarel.supermarket.view.UsuallyDialog;
import com.selvirel.framework.widget.ArrayListBaseAdapter;

/**
 * The adapter is itself the click listener, so one instance serves the check icon and the header
 * of every row and tells them apart by view id.
 */
public class ShoppingCartAdapter extends ArrayListBaseAdapter<ShoppingCarGoods>implements View.OnClickListener {

    /**
     * callBack is used with no null check on every check toggle, quantity change and confirmed
     * delete, so it must be non-null.
     */
    public ShoppingCartAdapter(Context context,CallBackData callBack) {
        super(context);
        this.callBack=callBack;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ShoppingCarGoods goods = mList.get(position);
       final ViewHodler finalHolder;
        // Views are looked up only when a row is first inflated and are cached in a holder stored
        // as the row's tag; recycled rows read the holder back instead.
        if(convertView==null){
            convertView=inflate(mContext,R.layout.adapter_shopping_cart_item);
            finalHolder =new ViewHodler();
            finalHolder.img_check=(ImageView) convertView.findViewById(R.id.img_check);
            finalHolder.txt_name=(TextView) convertView.findViewById(R.id.txt_name);
            finalHolder.txt_num=(TextView) convertView.findViewById(R.id.txt_num);
            finalHolder.txt_total_price=(TextView) convertView.findViewById(R.id.txt_total_price);
            finalHolder.txt_unit_price=(TextView) convertView.findViewById(R.id.txt_unit_price);
            finalHolder.rl_view=convertView.findViewById(R.id.rl_view);
            finalHolder.rl_content=convertView.findViewById(R.id.rl_content);
            finalHolder.img_up_down=(ImageView) convertView.findViewById(R.id.img_up_down);
            finalHolder.goodsSubAddLayout=(GoodsSubAddLayout) convertView.findViewById(R.id.goods_sub_add);
            finalHolder.leftLay=convertView.findViewById(R.id.item_left_lay);
            finalHolder.rightlay=convertView.findViewById(R.id.item_right_lay);
            finalHolder.swipview=(SwipeLay)convertView.findViewById(R.id.own_lay);
            convertView.setTag(finalHolder);
        }else{
            finalHolder=(ViewHodler)convertView.getTag();
        }
        // A row reused for another cart line shows it folded, with swiping on again.
        if (!goods.equals(finalHolder.goods)) {
            finalHolder.img_up_down.setSelected(false);
            finalHolder.rl_content.setVisibility(View.GONE);
            finalHolder.swipview.setScroll(true);
        }
        // Stores which goods this row now shows, so the next bind can tell whether the row was
        // reused for a different entry.
        finalHolder.goods = goods;


        //如果有套餐
        if (goods.isCombine()){
            finalHolder.txt_name.setText(goods.getCombined_name());
            /**
             * 把购物车的数据转化成套餐数据
             */
            final Combine combine=new Combine();
            combine.setItemlist(goods.getItemlist());
            combine.setNumber(goods.getNumber());
            finalHolder.goodsSubAddLayout.setUnitNum(1);
            finalHolder.goodsSubAddLayout.setCombine(combine, new GoodsSubAddLayout.CallBack() {
                @Override
                public void sendType(Standard standard) {
                    setText(finalHolder.txt_num,goods);
                    finalHolder.txt_total_price.setText(goods.getTotalLabel());
                    callBack.send(goods);
                }

                @Override
                public void sendNum(double unitNum) {
                    // Acts only when the number really changed. For example, with the goods at 2,
                    // sendNum(2) does nothing, while sendNum(3) stores 3, rewrites both texts and
                    // then calls send.
                    if(goods.getNumber()!=unitNum) {
                        goods.setNumber(unitNum);
                        setText(finalHolder.txt_num, goods);
                        finalHolder.txt_total_price.setText(goods.getTotalLabel());
                        callBack.send(goods);
                    }

                }
            });
            //单位价格
            finalHolder.txt_unit_price.setText(goods.getCombineNewpriceUnitLabel());
        }else {
            //商品的单位价格
            if (goods.getStandards().getBig() != null) {
                finalHolder.txt_unit_price.setText(String.format("%s\n%s", goods.getStandards().getSmall().getNewpriceUnitLabel(), goods.getStandards().getBig().getNewpriceUnitLabel()));
            } else {
                finalHolder.txt_unit_price.setText(goods.getStandards().getSmall().getNewpriceUnitLabel());
            }
            //商品名称
            finalHolder.txt_name.setText(goods.getIteminfo().getItemname());
            // Same change handling as the combination branch, but it is given the goods directly
            // instead of a Combine copy.
            finalHolder.goodsSubAddLayout.setGoods(goods, new GoodsSubAddLayout.CallBack() {
                @Override
                public void sendType(Standard standard) {
                    setText(finalHolder.txt_num,goods);
                    finalHolder.txt_total_price.setText(goods.getTotalLabel());
                    callBack.send(goods);
                }

                @Override
                public void sendNum(double unitNum) {
                    if (goods.getNumber()!=unitNum) {
                        goods.setNumber(unitNum);
                        setText(finalHolder.txt_num, goods);
                        finalHolder.txt_total_price.setText(goods.getTotalLabel());
                        callBack.send(goods);
                    }
                }
            });
        }
        //商品的选择数量
        setText(finalHolder.txt_num,goods);
        // The position is stored again on each bind because a recycled row may now sit at another
        // position; onClick reads it to know which entry to toggle.
        finalHolder.rl_content.setTag(position);
        // Both clickable views carry the holder, so the shared onClick can reach the rest of the
        // row's views.
        finalHolder.rl_view.setTag(finalHolder);
        finalHolder.img_check.setTag(finalHolder);
        finalHolder.img_check.setSelected(goods.isCheck());
        finalHolder.rl_view.setOnClickListener(this);
        finalHolder.img_check.setOnClickListener(this);
        //商品的总价
        finalHolder.txt_total_price.setText(goods.getTotalLabel());
        finalHolder.goodsSubAddLayout.setDefault(false);
        //左滑删除
        left(finalHolder,position);

        return convertView;
    }

    /**
     * 设置数据到购物车列表
     */
    public void setText(TextView textView,ShoppingCarGoods goods){
        if(goods.isCombine()){
            textView.setText(Html.fromHtml(new StringBuffer().append("<font color='#666666'>").append(String.format("%s%s", goods.getNumLabel(),"组")).append("</font>").append("<font color='#c11928'>").append("(").append(goods.getTotalLabel()).append(")").append("</font>").toString()));
        }else{
            textView.setText(Html.fromHtml(new StringBuffer().append("<font color='#666666'>").append(String.format("%s%s", goods.getNumLabel(), goods.getStandard().getUnit())).append("</font>").append("<font color='#c11928'>").append("(").append(goods.getTotalLabel()).append(")").append("</font>").toString()));
        }

    }
    /**
     * 左滑删除
     */
    private  SwipeLay openView;
    CallBackData callBack;
    /**
     * send is called after a check toggle or a quantity or standard change; remove is called only
     * after a delete has been confirmed.
     */
    public interface CallBackData {
        void send(ShoppingCarGoods goods);
        void remove(ShoppingCarGoods goods);
    }
    public void left(ViewHodler hodler,final int position) {
        final SwipeLay swipview = hodler.swipview;
        //关闭视图
        hodler.leftLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the left part of any row closes whichever row is open, which need not be
                // this row.
                if (openView != null) {
                    openView.closeActionView();
                }
            }
        });
        //删除按钮
        hodler.rightlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delete only responds while this row is swiped open. It closes the row first,
                // then asks for confirmation. Only ok removes the entry at the bound position;
                // cancel leaves the list unchanged.
                if(swipview.isOpenActivon()) {
                    swipview.closeActionView();
                    UsuallyDialog.ShowRed(mContext, "是否删除此商品", "取消", "确定", new UsuallyDialog.UsuallyCallBack() {
                        @Override
                        public void ok(Dialog dialog) {
                            callBack.remove(mList.get(position));
                            dialog.dismiss();
                        }

                        @Override
                        public void cancel(Dialog dialog) {

                        }
                    });
                }
            }
        });
        swipview.setListener(new SwipeLay.SwipListener() {
            @Override
            public void opened(SwipeLay lay) {
                openView = lay;
            }

            @Override
            public void closed(SwipeLay lay) {
                openView = null;
            }

            // When any row starts swiping, the previously open row is closed, so at most one row
            // stays open at a time.
            @Override
            public void start(SwipeLay lay) {
                if (openView != null)
                    openView.closeActionView();
            }
        });

    }

    @Override
    public void onClick(View view) {
        // Both handled ids carry the holder as their tag, which getView sets on each bind.
        ViewHodler hodler=(ViewHodler) view.getTag();
        switch (view.getId()){
            case R.id.img_check:
                // The position comes from rl_content's tag. The entry's check flag is flipped, the
                // icon mirrors the new value, and the change is reported.
                int index=(int)hodler.rl_content.getTag();
                mList.get(index).setCheck(!mList.get(index).isCheck());
                hodler.img_check.setSelected(mList.get(index).isCheck());
                callBack.send(mList.get(index));
                break;
            case R.id.rl_view:
                // Expanding shows the quantity editor and turns swiping off so the row cannot
                // slide while it is open; collapsing turns swiping back on. This is the same
                // folded state that getView restores when a row is reused.
                hodler.img_up_down.setSelected(!hodler.img_up_down.isSelected());
                if (hodler.img_up_down.isSelected())
                {
                    hodler.rl_content.setVisibility(View.VISIBLE);
                    hodler.swipview.setScroll(false);
                }
                else
                {
                    hodler.rl_content.setVisibility(View.GONE);
                    hodler.swipview.setScroll(true);
                }
                break;
        }
    }

    class ViewHodler{
        ImageView img_check; //选择
        TextView txt_name;//名称
        TextView txt_unit_price;//单价
        TextView  txt_num; //数量
        TextView txt_total_price;// 总价
        ImageView img_up_down;//展开合并标志
        View rl_view;//合并展开sub title
        View rl_content;//展开内容
        GoodsSubAddLayout goodsSubAddLayout;//数量加减控件
        View leftLay; //左滑布局
        View rightlay;  //右滑布局
        SwipeLay swipview;//左滑控件
        ShoppingCarGoods goods;//当前显示的购物车商品
    }
}
