/*
 * Quantity-and-unit picker: a numeric field plus up to three unit labels, bound to a goods item by
 * setGoods, to a combo by setCombine, or to an order line by setOrderDetail. Each bind removes the
 * text watcher stored in the field's tag, writes the starting quantity, highlights the matching
 * unit label, installs a new watcher and wires the label and field clicks. The field is not
 * focusable, so typed input only arrives through showDialog, which checks it (integer, half steps,
 * min/max, stock) and writes it into the field. Writing the field fires the active watcher, which
 * checks the value again and either reports it through CallBack.sendNum or writes back a corrected
 * value. Unit taps report the chosen Standard through CallBack.sendType; the flags and counts set
 * by the last bind decide which checks showDialog applies.
 */
package com.tallarel.supermarket.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallarel.supermarket.R;
import com.tallarel.supermarket.eneity.Combine;
import com.tallarel.supermarket.eneity.CombineItem;
import com.tallarel.supermarket.eneity.Goods;
import com.tallarel.supermarket.eneity.OrderGoods;
import com.tallarel.supermarket.eneity.Standard;
import com.selvirel.framework.utils.StringUtil;
import com.selvirel.framework.view.MyToast;

public class GoodsSubAddLayout extends LinearLayout {
    private TextView txt_unit_1, txt_unit_2, txt_unit_3;
    private LayoutInflater inflater;
    private int unitNum = 2;
    private EditText edit_goods_num;
    /**
     * Quantity last parsed from the field or set by a bind; each watcher overwrites it on every
     * non-empty edit, and the unit-2 tap handler in setGoods reads it for its stock check.
     */
    private double num;
    private CallBack callBack;
    private OrderGoods orderGoods;
    private Goods goods;
    private Combine mCombine;
    /**
     * In setGoods these are the default numbers of the small and big standards (bigCount equals
     * smallCount when there is no big standard); in setCombine they are the lower bound 1 and the
     * smallest stock among the combo items.
     */
    private int smallCount, bigCount;
    /**
     * hasItem, isCombine and maxFlag are set by setGoods and setCombine; setOrderDetail leaves
     * them unchanged. While hasItem is false, showDialog writes the entered text to the field
     * without checks.
     */
    private boolean isCombine = false;
    private boolean maxFlag = false;
    private boolean hasItem = false;

    public GoodsSubAddLayout(Context context) {
        super(context);
        inflaterView(context);
    }

    public GoodsSubAddLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflaterView(context);
    }

    public GoodsSubAddLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflaterView(context);
    }

    /**
     * Shared by all three constructors, so the field and the labels are found before any bind
     * method runs; the layout is inflated into this view itself.
     */
    private void inflaterView(Context context) {
        inflater = LayoutInflater.from(context);
        setOrientation(LinearLayout.VERTICAL);
        inflater.inflate(R.layout.lay_goods_sub_add, this);
        edit_goods_num = (EditText) findViewById(R.id.edit_goods_num);
        txt_unit_1 = (TextView) findViewById(R.id.txt_unit_1);
        txt_unit_2 = (TextView) findViewById(R.id.txt_unit_2);
        txt_unit_3 = (TextView) findViewById(R.id.txt_unit_3);
        setFocusable(true);
    }

    /**
     * When true, setGoods raises a number below the standard's default to that default, the goods
     * watcher only clamps negatives to 0, and the unit-2 tap skips its stock check; call
     * setDefault before setGoods for it to affect the starting number.
     */
    private boolean isDefault = true;

    /**
     * sendNum receives quantities that passed the active watcher's checks; sendType receives the
     * Standard whose label was tapped.
     */
    public interface CallBack {
        public void sendNum(double num);

        public void sendType(Standard standard);
    }

    public void setDefault(boolean flag) {
        isDefault = flag;
    }

    /**
     * Binds an order line: label 1 is the small unit, and label 2 is the back or the big unit;
     * label 3 is shown only when there is a back standard.
     */
    public void setOrderDetail(OrderGoods goods, CallBack callBack) {
        // With the field not focusable, taps reach the click listener set below, which opens
        // showDialog; they do not open direct text entry.
        edit_goods_num.setFocusable(false);
        // As in setGoods, the watcher of the previous bind is removed before the text is set.
        edit_goods_num.removeTextChangedListener((TextWatcher) edit_goods_num.getTag());
        this.orderGoods = goods;
        this.callBack = callBack;
        num = this.orderGoods.getNum();
        // The text is set before the new watcher is added further down, so the starting quantity
        // is shown without being reported through sendNum.
        edit_goods_num.setText(String.valueOf(num));
        // All labels start grey; one is then turned dark red and selected by comparing the checked
        // standard by reference against the big and small standards.
        txt_unit_1.setTextColor(getResources().getColor(R.color.txt_grey));
        txt_unit_2.setTextColor(getResources().getColor(R.color.txt_grey));
        txt_unit_3.setTextColor(getResources().getColor(R.color.txt_grey));

        // Three-unit case: a checked standard that is neither the big nor the small one highlights
        // label 2, the back unit.
        if (orderGoods.getStandards().showBack()) {
            if (orderGoods.getStandards().getCheckStandard() == orderGoods.getStandards().getBig()) {
                txt_unit_3.setTextColor(getResources().getColor(R.color.txt_dark_red));
                txt_unit_3.setSelected(true);
            } else if (orderGoods.getStandards().getCheckStandard() == orderGoods.getStandards().getSmall()) {
                txt_unit_1.setTextColor(getResources().getColor(R.color.txt_dark_red));
                txt_unit_1.setSelected(true);
            } else {
                txt_unit_2.setSelected(true);
                txt_unit_2.setTextColor(getResources().getColor(R.color.txt_dark_red));
            }
            txt_unit_1.setText(orderGoods.getStandards().getSmall().getUnit());
            txt_unit_2.setText(orderGoods.getStandards().getBack().getUnit());
            txt_unit_3.setText(orderGoods.getStandards().getBig().getUnit());
            txt_unit_3.setVisibility(View.VISIBLE);
            txt_unit_2.setVisibility(View.VISIBLE);
            // Each label handler clears the other labels, sets the select flags on all three
            // standards so only the tapped one is selected, then reports that standard.
            txt_unit_1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    txt_unit_1.requestFocus();
                    txt_unit_1.setSelected(true);
                    txt_unit_2.setSelected(false);
                    txt_unit_3.setSelected(false);
                    txt_unit_1.setTextColor(getResources().getColor(R.color.txt_dark_red));
                    txt_unit_2.setTextColor(getResources().getColor(R.color.txt_grey));
                    txt_unit_3.setTextColor(getResources().getColor(R.color.txt_grey));
                    orderGoods.getStandards().getSmall().setSelect(true);
                    orderGoods.getStandards().getBack().setSelect(false);
                    orderGoods.getStandards().getBig().setSelect(false);
                    callBack.sendType(orderGoods.getStandards().getSmall());
                }
            });

            txt_unit_2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    txt_unit_2.requestFocus();
                    txt_unit_1.setSelected(false);
                    txt_unit_2.setSelected(true);
                    txt_unit_3.setSelected(false);
                    txt_unit_1.setTextColor(getResources().getColor(R.color.txt_grey));
                    txt_unit_2.setTextColor(getResources().getColor(R.color.txt_dark_red));
                    txt_unit_3.setTextColor(getResources().getColor(R.color.txt_grey));
                    orderGoods.getStandards().getSmall().setSelect(false);
                    orderGoods.getStandards().getBack().setSelect(true);
                    orderGoods.getStandards().getBig().setSelect(false);
                    callBack.sendType(orderGoods.getStandards().getBack());
                }
            });

            txt_unit_3.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    txt_unit_3.requestFocus();
                    txt_unit_1.setSelected(false);
                    txt_unit_2.setSelected(false);
                    txt_unit_3.setSelected(true);
                    txt_unit_1.setTextColor(getResources().getColor(R.color.txt_grey));
                    txt_unit_2.setTextColor(getResources().getColor(R.color.txt_grey));
                    txt_unit_3.setTextColor(getResources().getColor(R.color.txt_dark_red));
                    orderGoods.getStandards().getSmall().setSelect(false);
                    orderGoods.getStandards().getBack().setSelect(false);
                    orderGoods.getStandards().getBig().setSelect(true);
                    callBack.sendType(orderGoods.getStandards().getBig());
                }
            });
        } else {
            // Without a back standard, label 3 is hidden and a second label appears only when a
            // big standard exists.
            txt_unit_3.setVisibility(View.GONE);
            if (orderGoods.getStandards().getBig() != null) {
                if (orderGoods.getStandards().getCheckStandard() == orderGoods.getStandards().getSmall()) {
                    txt_unit_1.setTextColor(getResources().getColor(R.color.txt_dark_red));
                    txt_unit_1.setSelected(true);
                } else {
                    txt_unit_2.setTextColor(getResources().getColor(R.color.txt_dark_red));
                    txt_unit_2.setSelected(true);
                }
                txt_unit_1.setText(orderGoods.getStandards().getSmall().getUnit());
                txt_unit_2.setText(orderGoods.getStandards().getBig().getUnit());

                txt_unit_1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        txt_unit_1.requestFocus();
                        txt_unit_1.setSelected(true);
                        txt_unit_2.setSelected(false);
                        txt_unit_1.setTextColor(getResources().getColor(R.color.txt_dark_red));
                        txt_unit_2.setTextColor(getResources().getColor(R.color.txt_grey));
                        orderGoods.getStandards().getSmall().setSelect(true);
                        orderGoods.getStandards().getBig().setSelect(false);
                        callBack.sendType(orderGoods.getStandards().getSmall());
                    }
                });

                txt_unit_2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        txt_unit_2.requestFocus();
                        txt_unit_1.setSelected(false);
                        txt_unit_2.setSelected(true);
                        txt_unit_1.setTextColor(getResources().getColor(R.color.txt_grey));
                        txt_unit_2.setTextColor(getResources().getColor(R.color.txt_dark_red));
                        orderGoods.getStandards().getSmall().setSelect(false);
                        orderGoods.getStandards().getBig().setSelect(true);
                        callBack.sendType(orderGoods.getStandards().getBig());
                    }
                });
            } else {
                // Only a small standard exists, so label 2 is hidden, label 1 is preselected, and
                // no click listener is set in this branch.
                txt_unit_2.setVisibility(View.GONE);
                txt_unit_1.setSelected(true);
                txt_unit_1.setTextColor(getResources().getColor(R.color.txt_dark_red));
                txt_unit_1.setText(orderGoods.getStandards().getSmall().getUnit());
            }
        }


        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field is ignored, so an empty field never reaches the number parse
                // or sendNum.
                if (TextUtils.isEmpty(s)) {
                    return;
                }
                num = Double.valueOf(edit_goods_num.getText().toString().trim());
                boolean flag = true;
                // A negative entry is rewritten as 0; the setText below fires this watcher again
                // with "0.0", which passes and is reported. So "-3" ends as sendNum(0).
                if (num < 0) {
                    flag = false;
                    num = 0;
                }
                if (flag) {
                    callBack.sendNum(num);
                } else {
                    edit_goods_num.setText(String.valueOf(num));
                }
            }
        };
        // The tag keeps this watcher so the next bind can remove it.
        edit_goods_num.setTag(textWatcher);
        edit_goods_num.addTextChangedListener(textWatcher);


        edit_goods_num.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
    }

    /**
     * Opens the input dialog; its send callback receives the entered text and either rejects it
     * with a toast, replaces it, or writes it to the field, where the active watcher checks it
     * again.
     */
    public void showDialog() {
        UsuallyDialog.Show(getContext(), "取消",
                "确定", new UsuallyDialog.UsCallBack() {

                    @Override
                    public void send(String content) {
                        // A lone decimal point is the one text the decimal field lets through
                        // that is no number.
                        if (".".equals(content)) {
                            return;
                        }
                        // Combo values must be whole numbers. A value below smallCount becomes
                        // "1", and a value above bigCount becomes bigCount with a stock toast; for
                        // example, with bigCount 5, entering 8 writes "5".
                        if (hasItem) {
                            if (isCombine) {
                                if (content.contains(".")) {
                                    MyToast.showBottom("必须是整数");
                                    return;
                                }
                                // The empty check comes after the decimal-point check, which an
                                // empty string passes, so Double.valueOf never receives an empty
                                // string here.
                                if (TextUtils.isEmpty(content)) {
                                    return;
                                }
                                double num = Double.valueOf(content);
                                if (num < smallCount) {
                                    content = "1";
                                }
                                if (num > bigCount) {
                                    content = "" + bigCount;
                                    MyToast.showBottom("库存不足，无法加入购物车");
                                }
                            } else {
                                // Small-unit entries must be whole numbers; big-unit entries must
                                // be multiples of half a unit.
                                if (goods.getSmallSelect()) {
                                    if (content.contains(".")) {
                                        MyToast.showBottom("此规格必须是整数");
                                        return;
                                    }
                                } else {
                                    double d = Double.parseDouble(content);
                                    // The remainder test accepts 2.5 (2.5 % 0.5 is 0) and rejects
                                    // 1.3 (remainder about 0.3).
                                    if ((d % 0.5f) != 0) {
                                        MyToast.showBottom("此规格必须是0.5的倍数");
                                        return;
                                    }
                                }

                                // Limits are compared in small units, so a big-unit entry is
                                // multiplied by the per-big count first. With max 20 and 6 per big
                                // unit, entering 4 gives 24 and the field is set to 3, the whole big
                                // units within 20; with min 8, entering 1 sets it to 2, the fewest
                                // whole big units that reach 8. A count of 0 disables that limit.
                                if (maxFlag && goods.getMax() != null && goods.getMin() != null) {
                                    double num = Double.valueOf(content);
                                    if (!goods.getSmallSelect()) {
                                        num *= goods.getStandards().getNumber();
                                    }
                                    if (goods.getMax().getCount() != 0 && num > goods.getMax().getCount()) {
                                        MyToast.showBottom("此商品单次购买数量不能超过" + goods.getMax().getCount());
                                        // Writing the limit into the field fires the goods
                                        // watcher, which applies its own minimum and stock checks
                                        // before reporting the value.
                                        edit_goods_num.setText((goods.getSmallSelect() ? goods.getMax().getCount() : goods.getMax().getCount() / goods.getStandards().getNumber()) + "");
                                        return;
                                    }

                                    if (goods.getMin().getCount() != 0 && num < goods.getMin().getCount()) {
                                        MyToast.showBottom("此商品单次购买数量不能低于" + goods.getMin().getCount());
                                        edit_goods_num.setText((goods.getSmallSelect() ? goods.getMin().getCount() : (int) Math.ceil((double) goods.getMin().getCount() / goods.getStandards().getNumber())) + "");
                                        return;
                                    }
                                } else {
                                    // Reached when the max or min object is missing. The value
                                    // goes through setNum, which shows whole numbers without
                                    // decimals.
                                    setNum(Double.parseDouble(content));
                                    return;
                                }
                            }
                        }
                        // Reached by combo values (possibly replaced above), goods values within
                        // both limits, and any text while hasItem is false; the text is written as
                        // entered, which fires the active watcher.
                        edit_goods_num.setText(content);
                    }

                });
    }

    /**
     * Shows the first one, two or three labels; any other value only stores the number and leaves
     * visibility unchanged.
     */
    public void setUnitNum(int unitNum) {
        this.unitNum = unitNum;
        switch (unitNum) {
            case 1:
                txt_unit_1.setVisibility(View.VISIBLE);
                txt_unit_2.setVisibility(View.GONE);
                txt_unit_3.setVisibility(View.GONE);
                break;

            case 2:
                txt_unit_1.setVisibility(View.VISIBLE);
                txt_unit_2.setVisibility(View.VISIBLE);
                txt_unit_3.setVisibility(View.GONE);
                break;

            case 3:
                txt_unit_1.setVisibility(View.VISIBLE);
                txt_unit_2.setVisibility(View.VISIBLE);
                txt_unit_3.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Binds a goods item with a small and an optional big unit. The quantity is written before the
     * new watcher is added, so the starting value is not reported.
     */
    public void setGoods(final Goods goods, CallBack callBack) {
        hasItem = true;
        maxFlag = true;
        isCombine = false;
        edit_goods_num.setFocusable(false);
        // The tag holds the watcher installed by the previous setGoods, setCombine or
        // setOrderDetail call. Removing it first keeps a rebound view from stacking watchers,
        // where each one would validate and report the same edit.
        edit_goods_num.removeTextChangedListener((TextWatcher) edit_goods_num.getTag());
        this.goods = goods;
        // Default numbers of each unit. The watcher skips its stock check for these exact values.
        smallCount = this.goods.getStandards().getSmall().getDefaultnumber();
        bigCount = smallCount;
        if (this.goods.getStandards().getBig() != null) {
            bigCount = this.goods.getStandards().getBig().getDefaultnumber();
        }
        this.callBack = callBack;
        // Example: a number of 0 with a standard default of 5 while isDefault is true sets the
        // goods number to 5, and the field shows "5".
        if (isDefault && this.goods.getNumber() < this.goods.getStandard().getDefaultnumber()) {
            this.goods.setNumber(this.goods.getStandard().getDefaultnumber());
        }
        num = this.goods.getNumber();
        setNum(num);
        if (goods.getSmallSelect()) {
            txt_unit_1.setSelected(true);
            txt_unit_2.setSelected(false);
            txt_unit_1.setTextColor(getResources().getColor(R.color.txt_dark_red));
            txt_unit_2.setTextColor(getResources().getColor(R.color.txt_grey));
        } else {
            txt_unit_1.setSelected(false);
            txt_unit_2.setSelected(true);
            txt_unit_2.setTextColor(getResources().getColor(R.color.txt_dark_red));
            txt_unit_1.setTextColor(getResources().getColor(R.color.txt_grey));
        }

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    return;
                }
                num = Double.valueOf(edit_goods_num.getText().toString().trim());
                boolean flag = true;
                // With isDefault off and a restriction max present, the standard's default number
                // is the minimum. For example, with default 3, entering 2 makes num 3, shows a
                // toast, and writes 3 back.
                if (!isDefault && goods.getRestrict() != null && goods.getRestrict().getMax() != null) {
                    if (num < goods.getStandard().getDefaultnumber()) {
                        flag = false;
                        num = goods.getStandard().getDefaultnumber();
                        MyToast.showBottom("此商品单次购买数量不能小于" + goods.getStandard().getDefaultnumber() + goods.getStandard().getUnit());
                    }
                } else {
                    if (num < 0) {
                        flag = false;
                        num = 0;
                    }
                }

                // The default counts of either unit skip the stock check
                if (num != smallCount && num != bigCount) {
                    // A small-unit quantity is compared with stock directly; a big-unit quantity
                    // is first multiplied by the per-big count. For example, stock 20 and 6 per
                    // big unit with an entry of 4 gives 24 > 20, so num becomes stock divided by
                    // 6.
                    if (goods.getSmallSelect()) {
                        if (goods.getIteminfo().getItemstock() < num) {
                            flag = false;
                            num = goods.getIteminfo().getItemstock();
                            MyToast.showBottom("库存不足，无法加入购物车");
                        }
                    } else {
                        if (goods.getIteminfo().getItemstock() < num * goods.getStandards().getNumber()) {
                            flag = false;
                            num = goods.getIteminfo().getItemstock() / goods.getStandards().getNumber();
                            MyToast.showBottom("库存不足，无法加入购物车");
                        }
                    }
                }
                // A corrected value is written back through setNum, which fires this watcher
                // again; that second pass reports the value if it then passes the checks.
                if (flag) {
                    callBack.sendNum(num);
                } else {
                    Log.d("dklmvlkvm", num + "");
                    setNum(num);
                }
            }
        };
        edit_goods_num.setTag(textWatcher);
        edit_goods_num.addTextChangedListener(textWatcher);
        txt_unit_1.setText(goods.getStandards().getSmall().getUnit());

        // Unit switching is wired only when a big standard exists; otherwise label 1's click is
        // cleared and label 2 is hidden.
        if (goods.getStandards().getBig() != null) {
            txt_unit_2.setVisibility(View.VISIBLE);
            txt_unit_2.setText(goods.getStandards().getBig().getUnit());
            txt_unit_1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickUnit1();
                }

            });
            txt_unit_2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With isDefault off, switching to the big unit is refused when the current
                    // quantity in big units would exceed stock. For example, num 4, 6 per big unit
                    // and stock 20 gives 24 > 20, so a toast is shown and the unit stays.
                    if (!isDefault && GoodsSubAddLayout.this.goods.getIteminfo().getItemstock() < GoodsSubAddLayout.this.num * GoodsSubAddLayout.this.goods.getStandards().getNumber()) {
                        MyToast.showBottom("库存不足，无法加入购物车");
                        return;
                    }
                    onClickUnit2();
                }
            });
        } else {
            txt_unit_1.setOnClickListener(null);
            txt_unit_2.setVisibility(View.GONE);
        }

        edit_goods_num.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
    }

    /**
     * Binds a combo counted in whole sets from 1 up to the smallest stock among its items; the
     * item list must have at least one entry because the scan starts from the first item.
     */
    public void setCombine(Combine mCombine, CallBack callBack) {
        hasItem = true;
        maxFlag = true;
        isCombine = true;
        edit_goods_num.setFocusable(false);
        edit_goods_num.removeTextChangedListener((TextWatcher) edit_goods_num.getTag());
        this.mCombine = mCombine;
        smallCount = 1;
        bigCount = this.mCombine.getItemlist().get(0).getIteminfo().getItemstock();
        // Keeps the minimum stock. For example, item stocks 7, 3 and 9 give bigCount 3.
        for (CombineItem combineItem : mCombine.getItemlist()) {
            if (bigCount > combineItem.getIteminfo().getItemstock())
                bigCount = combineItem.getIteminfo().getItemstock();
        }
        Log.i("kmdvlkdv", bigCount + "");
        this.callBack = callBack;
        num = this.mCombine.getNumber();
        // As in setGoods, the number is written before the new watcher exists, so it is not
        // reported.
        setNum(num);
        txt_unit_1.setSelected(true);
        txt_unit_1.setTextColor(getResources().getColor(R.color.txt_grey));

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    return;
                }
                // An out-of-range entry is not reported: num takes the nearer bound, but the field
                // keeps the entered text and sendNum is skipped.
                num = Double.valueOf(edit_goods_num.getText().toString().trim());
                boolean flag = true;
                if (num < smallCount) {
                    flag = false;
                    num = smallCount;
                }

                if (num > bigCount) {
                    flag = false;
                    num = bigCount;
                    MyToast.showBottom("库存不足，无法加入购物车");
                }
                if (flag) {
                    callBack.sendNum(num);
                }
            }
        };
        edit_goods_num.setTag(textWatcher);
        edit_goods_num.addTextChangedListener(textWatcher);
        // A combo has a single fixed unit, so label 1's click listener is cleared and the unit
        // cannot change.
        txt_unit_1.setText("组");
        txt_unit_1.setOnClickListener(null);
        edit_goods_num.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
    }

    /**
     * Switches to the small unit: updates both labels, sets the select flags and unit id, reports
     * the small standard, and resets the quantity to the standard's default. setNum fires the
     * goods watcher, so the reset quantity is reported through sendNum as well. Requires a big
     * standard, whose select flag is cleared here.
     */
    public void onClickUnit1() {
        txt_unit_1.setSelected(true);
        txt_unit_2.setSelected(false);
        txt_unit_1.setTextColor(getResources().getColor(R.color.txt_dark_red));
        txt_unit_2.setTextColor(getResources().getColor(R.color.txt_grey));
        this.goods.getStandards().getSmall().setSelect(true);
        this.goods.getStandards().getBig().setSelect(false);
        this.goods.setUnitId(this.goods.getStandards().getSmall().getStandardid());
        callBack.sendType(this.goods.getStandards().getSmall());
        num = goods.getStandard().getDefaultnumber();
        setNum(num);
    }

    /**
     * Mirror of onClickUnit1 for the big unit: the big standard is selected, its id becomes the
     * unit id, and the quantity resets to the standard's default through setNum and the watcher.
     */
    public void onClickUnit2() {
        txt_unit_1.setTextColor(getResources().getColor(R.color.txt_grey));
        txt_unit_2.setTextColor(getResources().getColor(R.color.txt_dark_red));
        txt_unit_1.setSelected(false);
        txt_unit_2.setSelected(true);
        this.goods.getStandards().getSmall().setSelect(false);
        this.goods.getStandards().getBig().setSelect(true);
        this.goods.setUnitId(this.goods.getStandards().getBig().getStandardid());
        callBack.sendType(this.goods.getStandards().getBig());
        num = goods.getStandard().getDefaultnumber();
        setNum(num);
    }


    /**
     * Sets each label's left margin and zeroes its other margins; the cast requires the labels'
     * layout params to be LinearLayout params.
     */
    public void setDivide(int marginLeft) {
        if (txt_unit_1 != null) {
            LayoutParams params = (LayoutParams) txt_unit_1.getLayoutParams();
            params.setMargins(marginLeft, 0, 0, 0);
            txt_unit_1.setLayoutParams(params);
        }

        if (txt_unit_2 != null) {
            LayoutParams params = (LayoutParams) txt_unit_2.getLayoutParams();
            params.setMargins(marginLeft, 0, 0, 0);
            txt_unit_2.setLayoutParams(params);
        }

        if (txt_unit_3 != null) {
            LayoutParams params = (LayoutParams) txt_unit_3.getLayoutParams();
            params.setMargins(marginLeft, 0, 0, 0);
            txt_unit_3.setLayoutParams(params);
        }
    }

    /**
     * Whole numbers are shown without decimals and fractions with one decimal: 3.0 shows "3" and
     * 2.5 shows "2.5". A negative fraction has a negative remainder, so it takes the whole-number
     * pattern.
     */
    public void setNum(double num) {
        if (num % 1 > 0) {
            edit_goods_num.setText(StringUtil.formatt(num, "#0.0"));
        } else {
            edit_goods_num.setText(StringUtil.formatt(num, "#0"));
        }
    }
}
