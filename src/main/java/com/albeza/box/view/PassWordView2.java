/*
 * A custom View draws a bordered strip split into `number` equal cells and puts a dot in the first
 * `step` cells, acting as a PIN entry display. Digits come in through setLetter, which appends to
 * a shared StringBuffer and keeps step equal to its length. delectLetter and onReset shrink that
 * buffer, and each change requests a redraw. When the buffer holds `number` digits, an
 * InPutSetListener, if set, gets them at once. Otherwise an InPutSetPassListener runs a two-pass
 * set-password flow after a one-second delay. onMeasure makes the height equal to width divided by
 * number, so each cell is square.
 */
package com.albeza.box.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.albeza.box.app.R;

public class PassWordView2 extends View {

	private Paint mPaint_line, mPaint_circle;
	private int circleRadius = 8;// 圆点的半径
	private int lineWidth = 8;// 画笔宽度
	private int lineColor = Color.GREEN;// 画笔颜色
	private int circleColor = Color.RED;// 圆点颜色
	private int number = 4;// 格子数目
	private int step = 0;// 步数
	private InPutSetPassListener listener;
	private InPutSetListener inPutSetListener;
	private StringBuffer stringBuffer = new StringBuffer();
	/**
	 * Holds the first complete entry between the two passes of the set-password flow; while null
	 * or empty, the next complete entry is treated as the first.
	 */
	String result;// 第一次输入的密码

	public interface InPutSetPassListener {
		/*
		 * 第一次设置密码获取的输入结果
		 */
		void firstInputResult(String psw);

		/*
		 * 第二次的输入密码相同，设置密码成功
		 */
		void inputSuccess(String psw);

		/*
		 * 第二次的输入密码不同
		 */
		void differentInput();
	}

	public interface InPutSetListener {
		/*
		 * 输入密码成功
		 */
		void inputSuccess(String psw);
	}

	public void setInPutSetPassListener(InPutSetPassListener listener) {
		this.listener = listener;
	}

	public void setInPutSetListener(InPutSetListener inPutSetListener) {
		this.inPutSetListener = inPutSetListener;
	}

	// 初始化属性
	public PassWordView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// getIndexCount then walks only the attributes actually supplied by the XML or by the
		// defStyle style.
		TypedArray typedArray = context.getTheme().obtainStyledAttributes(
				attrs, R.styleable.PassWordView2, defStyle, 0);
		int indexCount = typedArray.getIndexCount();// 属性总个数
		for (int i = 0; i < indexCount; i++) {
			int attrs_index = typedArray.getIndex(i);
			switch (attrs_index) {
			// An attribute absent from XML is never visited, so its field keeps the same default,
			// given at its declaration.
			case R.styleable.PassWordView2_lineColor:
				lineColor = typedArray.getColor(attrs_index, Color.GREEN);
				break;
			case R.styleable.PassWordView2_lineWidth:
				// COMPLEX_UNIT_PX keeps the fallback at 8 raw pixels, with no density scaling.
				lineWidth = typedArray.getDimensionPixelSize(attrs_index,
						(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 8f, getResources().getDisplayMetrics()));
				break;
			case R.styleable.PassWordView2_circleColor:
				circleColor = typedArray.getColor(attrs_index, Color.RED);
				break;
			case R.styleable.PassWordView2_circleRadius:
				circleRadius = typedArray.getDimensionPixelSize(attrs_index,
						(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 8f, getResources().getDisplayMetrics()));
				break;
			case R.styleable.PassWordView2_number:
				// Must be at least 1, since onDraw and onMeasure divide by it.
				number = typedArray.getInt(attrs_index, 4);
				break;
			}
		}
		// 初始化线画笔
		mPaint_line = new Paint();
		mPaint_line.setStrokeWidth(lineWidth);
		mPaint_line.setAntiAlias(true);// 去除锯齿
		mPaint_line.setStyle(Style.STROKE);
		mPaint_line.setColor(lineColor);

		// 初始化圆的画笔
		mPaint_circle = new Paint();
		mPaint_circle.setStrokeWidth(1);
		mPaint_circle.setAntiAlias(true);// 去除锯齿
		mPaint_circle.setStyle(Style.FILL);
		mPaint_circle.setColor(circleColor);
	}

	public PassWordView2(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PassWordView2(Context context) {
		this(context, null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Integer division: width 400 and number 4 give dis 100 and dot centers at 50, 150, 250
		// and 350, while a width of 403 leaves the last cell 3 px wider.
		int dis = getWidth() / number;// 线之间的间隔
		int center = dis / 2;// 每个格子的中心
		// The border stroke is centered on the view edge, so half of it is clipped and the doubled
		// width leaves about lineWidth visible; each divider resets the width to lineWidth.
		mPaint_line.setStrokeWidth(lineWidth * 2);
		canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint_line);// 绘制整体矩形
		for (int i = 0; i < number; i++) {
			// With step 2 and number 4, only cells 0 and 1 get a dot.
			if (i < step) {
				canvas.drawCircle(dis * i + center, getHeight() / 2,
						circleRadius, mPaint_circle);
			}
			// Dividers are drawn at dis*i for i from 1 to number-1; the left edge is already
			// covered by the border.
			if (i != 0) {
				mPaint_line.setStrokeWidth(lineWidth);
				canvas.drawLine(dis * i, 0, dis * i, getHeight(), mPaint_line);
			}

		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only the width spec is used; heightMeasureSpec is ignored.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				MeasureSpec.getSize(widthMeasureSpec) / number);
	}

	public void setLetter(int postion) {
		// 判断输入位数是否超过
		if (stringBuffer.length() != number) {
			stringBuffer.append(postion);
			step = stringBuffer.length();
			if (step == number) {
				// When both listeners are set, only InPutSetListener is notified.
				if (inPutSetListener != null) {
					inPutSetListener.inputSuccess(stringBuffer.toString());
				} else if (listener != null) {
					// 延迟后处理第一次输入或与第一次输入比对
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							// A first pass stores the entry and clears the display. A matching
							// second pass keeps the buffer full, so all dots stay shown. A
							// mismatch clears result, so the flow restarts from the first entry.
							if (TextUtils.isEmpty(result)) {
								result = stringBuffer.toString();
								listener.firstInputResult(result);
								onReset();
							} else if (result.equals(stringBuffer.toString())) {
								listener.inputSuccess(result);
							} else {
								listener.differentInput();
								result = null;
								onReset();
							}
						}
					}, 1000);
				}

			}
			// Runs after every accepted digit, so the new dot appears before any delayed callback.
			postInvalidate();
		}

	}

	/**
	 * 删除一位
	 */
	public void delectLetter() {
		if (step != 0) {
			// Removes only the last digit and re-syncs step with the buffer length.
			stringBuffer.deleteCharAt(step - 1);
			step = stringBuffer.length();
			postInvalidate();
		}
	}

	public void onReset() {
		// Clears the whole buffer, because step always equals its length.
		stringBuffer.delete(0, step);
		step = 0;
		postInvalidate();
	}

	public String getText() {
		return stringBuffer.toString();
	}
}
