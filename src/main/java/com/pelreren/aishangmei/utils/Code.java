package com.pelreren.aishangmei.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * Picture code: four random letters and digits drawn on a bitmap, with some noise lines, for the
 * user to type back. Each createBitmap draws a new code; getCode gives the last one.
 */
public class Code {

	private static final char[] CHARS = { '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b',
			'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'm', 'n', 'p', 'q', 'r', 's', 't', 'u', 'v',
			'w', 'x', 'y', 'z', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L', 'M', 'N',
			'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z' };

	// sizes in dp
	private static final int CODE_LENGTH = 4;
	private static final int WIDTH = 80, HEIGHT = 36;
	private static final int FONT_SIZE = 24;
	private static final int LINE_NUMBER = 3;

	private static Code bmpCode;

	private final float density;
	private final Random random = new Random();
	private String code;

	public static Code getInstance(Context context) {
		if (bmpCode == null) {
			bmpCode = new Code(context);
		}
		return bmpCode;
	}

	private Code(Context context) {
		density = context.getResources().getDisplayMetrics().density;
	}

	/** Makes a new code and returns its picture. */
	public Bitmap createBitmap() {
		int width = (int) (WIDTH * density);
		int height = (int) (HEIGHT * density);
		Bitmap bp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bp);

		code = createCode();
		c.drawColor(Color.rgb(0xEE, 0xEE, 0xEE));

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(FONT_SIZE * density);
		paint.setFakeBoldText(true);
		float step = width / (float) (CODE_LENGTH + 1);
		for (int i = 0; i < CODE_LENGTH; i++) {
			paint.setColor(randomColor());
			paint.setTextSkewX(random.nextFloat() - 0.5f);
			float x = step * (i + 0.5f) + random.nextInt((int) (step / 3) + 1);
			float y = height * 0.7f + random.nextInt((int) (height * 0.2f) + 1) - height * 0.1f;
			c.drawText(String.valueOf(code.charAt(i)), x, y, paint);
		}

		Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setStrokeWidth(density);
		for (int i = 0; i < LINE_NUMBER; i++) {
			linePaint.setColor(randomColor());
			c.drawLine(random.nextInt(width), random.nextInt(height), random.nextInt(width),
					random.nextInt(height), linePaint);
		}
		return bp;
	}

	/** The text of the code last drawn. */
	public String getCode() {
		return code;
	}

	private String createCode() {
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < CODE_LENGTH; i++) {
			buffer.append(CHARS[random.nextInt(CHARS.length)]);
		}
		return buffer.toString();
	}

	// darkish colours, readable on the light background
	private int randomColor() {
		return Color.rgb(random.nextInt(150), random.nextInt(150), random.nextInt(150));
	}
}
