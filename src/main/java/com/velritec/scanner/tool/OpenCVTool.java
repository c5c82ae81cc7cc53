/*
 * React Native module exposed as OpenCVTool whose methods each read an image file with OpenCV,
 * apply one filter and pass the result to callBackResult. That helper converts the Mat to an ARGB
 * bitmap, JPEG-encodes it through Base64BitmapUtil and invokes the JavaScript callback with the
 * Base64 string. removeShadow chains the private helpers: ReduceBackGroundAlgorithm, which calls
 * ImageSharp, then ColorGradation.
 */
package com.velritec.scanner.tool;

import android.graphics.Bitmap;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

public class OpenCVTool extends ReactContextBaseJavaModule {
    private static String TAG = "OpenCVTool";
    private ReactApplicationContext context;
    public OpenCVTool(ReactApplicationContext reactContext) {
        this.context = reactContext;

    }
    //自动去除阴影
    @ReactMethod
    public  void removeShadow(String path, Callback callback) {
        // imread loads three-channel BGR, which is why the conversions start from COLOR_BGR2GRAY.
        Mat src=Imgcodecs.imread(path);
        Imgproc.cvtColor(src,src,Imgproc.COLOR_BGR2GRAY);
        // The helpers divide and scale, so they work on float pixels.
        src.convertTo(src,CvType.CV_32FC1);
        Mat dst = ColorGradation(ReduceBackGroundAlgorithm(src,1));
        callBackResult(dst,callback);
    }
    //黑白
    @ReactMethod
    public  void blackWhite(String imagePath, Callback callback){


        Mat src= Imgcodecs.imread(imagePath);
        Mat result = new Mat();
        Imgproc.cvtColor(src,result,Imgproc.COLOR_BGR2GRAY,0);
        // Otsu's threshold turns the gray image into black and white.
        Imgproc.threshold(result,result,0,255,Imgproc.THRESH_BINARY | Imgproc.THRESH_OTSU);
        callBackResult(result,callback);
    }

    //灰度
    @ReactMethod
    public  void gray(String imagePath, Callback callback){

        Mat src=Imgcodecs.imread(imagePath);
        Mat result = new Mat();
        Imgproc.cvtColor(src,result,Imgproc.COLOR_BGR2GRAY,0);
        callBackResult(result,callback);
    }

    //去阴影
    @ReactMethod
    public  void shadow(String imagePath, Callback callback){
        Mat src=Imgcodecs.imread(imagePath);
        Imgproc.cvtColor(src,src,Imgproc.COLOR_BGR2GRAY);
        // Closing the gray image (dilate, then erode with an 11x11 square) removes dark strokes
        // thinner than the square and leaves an estimate of the paper background.
        Mat structElement = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(11, 11));
        Mat dilate = new Mat();
        Imgproc.morphologyEx(src,dilate,Imgproc.MORPH_DILATE,structElement,new Point(-1,-1),1);
        Mat erode = new Mat();
        Imgproc.morphologyEx(dilate,erode,Imgproc.MORPH_ERODE,structElement,new Point(-1,-1),1);
        Mat diff = new Mat();
        // Background minus image is large on ink and near 0 on paper; on 8-bit data negative
        // results saturate to 0.
        Core.subtract(erode,src,diff);
        Mat reverse = new Mat();
        // Inverting puts paper near 255 and ink dark again, now without the uneven lighting.
        Core.bitwise_not(diff,reverse);
        Mat dst = new Mat();
        // Stretches the range to 0..200, so the brightest paper becomes 200.
        Core.normalize(reverse,dst,0,200,Core.NORM_MINMAX);
        callBackResult(dst,callback);
    }

    //锐化
    @ReactMethod
    public  void sharpen(String imagePath, Callback callback){
        Mat src=Imgcodecs.imread(imagePath);
        Imgproc.cvtColor(src,src,Imgproc.COLOR_BGR2GRAY);
        Mat kernel = new Mat(3, 3, CvType.CV_32FC1);
        // The kernel sums to 1, so flat areas keep their value while edges are amplified; ddepth
        // -1 keeps the 8-bit depth and clips the output.
        kernel.put(0,0,new float[]{ 0, -1, 0, -1, 5, -1, 0, -1, 0});
        Mat dst = new Mat();
        Imgproc.filter2D(src,dst,-1,kernel,new Point(-1,-1));
        callBackResult(dst,callback);
    }
    //色彩
    @ReactMethod
    public  void colorful(String imagePath, Callback callback){
        Mat src=Imgcodecs.imread(imagePath);
        Mat dst = new Mat();
        // Scales every channel by 1.2 with 8-bit saturation, e.g. 200 becomes 240 and 220 becomes
        // 255.
        Core.multiply(src,new Scalar(1.2f,1.2f,1.2f),dst);
        callBackResult(dst,callback);
    }

    //亮化
    @ReactMethod
    public  void bright(String imagePath, Callback callback){
        Mat src=Imgcodecs.imread(imagePath);
        Mat dst = new Mat(src.rows(), src.cols(), src.type());
        // Adds 50 to every channel with saturation, e.g. 100 becomes 150 and 220 becomes 255.
        src.convertTo(dst,-1,1.0,50);
        callBackResult(dst,callback);
    }

    /**
     * 彩色降淡（适用于教材）
     * @param src     floor2的结果
     * */
    private Mat ColorGradation(Mat src)
    {
        src.convertTo(src,CvType.CV_32FC1);

        Mat result = new  Mat();
        // 原理：255的部分基本为背景，通过flor2已经尽可能剔除了背景外的边
        // 那么在255到某个阀值之间是可以作为效果图背景的大致色值
        Core.subtract(src,new Scalar(120),result);
        // Maps 120..255 linearly onto 0..255: 255 stays 255, 187.5 becomes 127.5, and anything at
        // or below 120 becomes 0 or negative, which the 8-bit conversion clips to 0.
        result.convertTo(result,CvType.CV_32FC1,255.0/135);

        Mat result2 = new Mat();
        result.convertTo(result2,CvType.CV_8UC1);

        return result2;
    }


    /**
     * 背景去除
     * @param  src     floor2的结果
     * @param flag     1:高斯模糊，其他:均值模糊
     * */
    private Mat ReduceBackGroundAlgorithm(Mat src,int flag)
    {

        Mat mul1 = new Mat();
        Mat mean = new Mat();
        Mat result = new Mat();
        // 使用大模板预测“图片背景”的图片（毕竟各个画素同时跟各种周围画素有着密切的关系）
        // 此时需要考虑，多采用边长>15的模板
        if (flag==1)
            Imgproc.GaussianBlur(src,mean,  new Size( 31, 31 ), 0,0,Core.BORDER_DEFAULT);//高斯模糊
        else
            Imgproc.blur(src, mean, new Size(101, 101));//均值模糊

        // Dividing by the blurred background makes paper come out near 1.0 and ink below it, e.g.
        // 60 over a background of 200 gives 0.3; scaling by 255 later turns 0.3 into 76.5 and
        // clips anything over 1.0 to 255.
        Core.divide(src,mean,mul1);

        //锐化（默认强度为101）
        Mat mSharp =  ImageSharp(mul1,101);

        //输出及类型转换
        mSharp.convertTo(result,CvType.CV_8UC1,255);

        return result;
    }

    //SubFunction:锐化
    private Mat ImageSharp(Mat src,int nAmount)
    {
        Mat result = new Mat();

        int blurLevel = 7;// 模糊级别
        // Integer division gives 3, used as the Gaussian sigma in both directions.
        int excursion = blurLevel/2;

        Mat blur = new Mat();
        // 第一种模糊
        Imgproc.GaussianBlur(src,blur,  new Size( blurLevel, blurLevel ), excursion,excursion,Core.BORDER_DEFAULT);

        Mat mask = new Mat();
        Core.subtract(src,blur,mask);

        // Unsharp masking: with nAmount 101 the result is src + 1.01 * (src - blur), so detail
        // removed by the 7x7 blur is added back at roughly double strength.
        double weight = nAmount/100f;
        Core.addWeighted(src, 1, mask, weight, 0,result);

        return result;
    }
    //处理完成后返回操作
    private void callBackResult(Mat result,Callback callback){
        Mat rgba = new Mat();
        // gray, blackWhite, shadow, sharpen and removeShadow give one-channel results.
        Imgproc.cvtColor(result,rgba,result.channels()==1?Imgproc.COLOR_GRAY2RGBA:Imgproc.COLOR_BGR2RGBA);
        // The bitmap takes the Mat's size; matToBitmap then copies the four-channel RGBA data into
        // it.
        Bitmap bitmap = Bitmap.createBitmap(result.cols(), result.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(rgba, bitmap);
        rgba.release();
        String base64 = Base64BitmapUtil.bitmapToBase64(bitmap);
        callback.invoke(base64);

    }


    @Override
    public String getName() {
        return "OpenCVTool";
    }

}
