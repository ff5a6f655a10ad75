package com.elvafen.factbook.CustomViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.os.Build;
import android.view.View;

import com.elvafen.factbook.pojo.Elements.DummyHorizontalLine;

/**
 * View to draw an horizontal line.
 */
public class HorizontalLineView extends View {

	private Paint paint = new Paint();
	
	private DummyHorizontalLine dummyLine;

	/**
	 * Constructor of the HorizontalLineView
	 * 
	 * @param context
	 * @param dhl DummyHorizontalLine, which the view should draw.
	 */
	public HorizontalLineView(Context context, DummyHorizontalLine dhl) {
		super(context);
		
		dummyLine = dhl;
		
		if(dummyLine.getType() == DummyHorizontalLine.HorizontalLineType.dotted){
			// Dotted draws 2 px on and 2 px off; dashed draws 6 px on and 4 px off.
			paint.setPathEffect(new DashPathEffect(new float[]{2,2},0));
		}else if(dummyLine.getType() == DummyHorizontalLine.HorizontalLineType.dashed){
			paint.setPathEffect(new DashPathEffect(new float[]{6,4},0));
		}
		paint.setColor(dummyLine.getColor());
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(dummyLine.getHeight());
		
		// Schalte Hardwarebeschleunigung aus (für PathEffects notwendig)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// The line runs across the full view width along the top edge, with the stroke width taken
		// from the line's height; the stroke is centred on its y, so y is half the stroke width.
		float y = paint.getStrokeWidth() / 2;
		canvas.drawLine(0, y, this.getWidth(), y, paint);
	}
	
}
