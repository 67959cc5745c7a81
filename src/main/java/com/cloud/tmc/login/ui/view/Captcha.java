/*
 * Draws a captcha bitmap: createImage fills a width-by-height canvas with the background colour,
 * draws each character of the text at a randomly advancing x with random colour, boldness, skew
 * and height, then overlays lineCount random lines. All randomness comes from the shared random
 * field.
 */
package com.cloud.tmc.login.ui.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 生成验证码图片的工具类
 */
public class Captcha {

    // 验证码图片的宽
    public int width = 200;
    // 验证码图片的高
    public int height = 80;
    // 验证码图片的背景色
    public int backgroundColor = Color.WHITE;
    // 线的数量
    public int lineCount = 2;
    // 用来保存验证码的文本内容
    public String text;

    // 字体的大小
    public int textSize = 50;
    // 字符之间的最小间距
    public int charOffset = 20;
    // 字符间距的随机增量范围
    public int charSpacing = 20;
    // 字体y轴的起始点
    public int baseY = height - 35;
    // 字体y轴的随机偏移范围
    public int baseYJitter = 15;

    public Random random = new Random();
    public static Captcha instance;

    public Captcha() {
    }

    /**
     * 随机产生颜色
     */
    public final int randomColor() {
        // Each channel is drawn from 0 to 255 inclusive, so any opaque colour can result.
        int red = random.nextInt(256);
        int green = random.nextInt(256);
        int blue = random.nextInt(256);
        return Color.rgb(red, green, blue);
    }

    /**
     * 图片的文本可选的类型
     */
    public enum TYPE {
        NUMBER, LETTER, CHARS
    }

    /*
     * 生成验证码图片的方法
     */
    public Bitmap createImage(String text) {

        // text must not be null; an empty string yields only the background and lines.
        this.text = text;

        // 创建一个bitmap对象
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);

        // 以bitmap为底创建Canvas对象
        Canvas canvas = new Canvas(bitmap);

        // 重绘整个画布
        canvas.drawColor(backgroundColor);

        Paint paint = new Paint();
        // 设置字体的大小
        paint.setTextSize(textSize);

        int x = 0;
        // 向Canvas中依次随机的绘制验证码文本内容
        for (int i = 0; i < text.length(); i++) {
            paint.setColor(randomColor());
            paint.setFakeBoldText(random.nextBoolean()); // true为粗体，false为非粗体
            // nextInt(11) gives 0 to 10, and integer division by 10 gives 1 only for 10, so skew
            // is usually 0 and otherwise -1 or 1.
            int tempSkew = random.nextInt(11) / 10;
            paint.setTextSkewX(random.nextBoolean() ? tempSkew : -tempSkew);

            // Each step adds charOffset plus 0 to charSpacing-1, so with the defaults x grows by
            // 20 to 39. Four characters end at x=156 at most, but longer text can pass the right
            // edge. charSpacing must be positive.
            x += random.nextInt(charSpacing) + charOffset;

            // baseY was fixed at 45 from the initial height, so changing height later doesn't move
            // it. The y position is 45 to 59 by default, and baseYJitter must be positive.
            canvas.drawText(String.valueOf(text.charAt(i)), x, baseY + random.nextInt(baseYJitter), paint);
        }
        // 向Canvas中绘制干扰线
        for (int i = 0; i < lineCount; i++) {
            int lineColor = randomColor();
            int startX = random.nextInt(width);
            int startY = random.nextInt(height);
            int stopX = random.nextInt(width);
            int stopY = random.nextInt(height);
            paint.setStrokeWidth(1);
            paint.setColor(lineColor);
            canvas.drawLine(startX, startY, stopX, stopY, paint);// 干扰线
        }

        canvas.save();
        canvas.restore();

        return bitmap;
    }

}
