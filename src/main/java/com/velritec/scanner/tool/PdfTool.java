/*
 * React Native module exposed as PdfTool that writes PDF files with PDFBox: a page of text, a
 * single image from a file or Base64 string, or many pages described by JSON parsed through
 * JSONUtils. Each method builds a PDDocument, adds pages, draws through a PDPageContentStream that
 * is closed before saving, then saves to filePath and closes the document. On success the callback
 * gets filePath; on any exception the document is closed quietly, the error is logged and the
 * callback gets an empty string.
 */
package com.velritec.scanner.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.velritec.scanner.contants.Config;
import com.velritec.scanner.model.PdfPathModel;
import com.velritec.scanner.model.TextIdentifyPdfPathModel;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.io.IOUtils;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font;
import com.tom_roush.pdfbox.pdmodel.graphics.image.JPEGFactory;
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.util.List;

public class PdfTool extends ReactContextBaseJavaModule {
    private ReactApplicationContext context;
    /**
     * A4 size in PDF points (1/72 inch), used only by createPDFWithBase64; the other methods use
     * PDPage's default size, US Letter at 612 x 792.
     */
    private static float A4_Height = 842;
    private static float A4_Width = 595;

    public PdfTool(ReactApplicationContext reactContext) {
        super(reactContext);
        this.context = reactContext;
        Config.reactApplicationContext = reactContext;
    }


    //生成PDF
    //filePath 文件目录
    @ReactMethod
    public void createPDFWithText(String text, String filePath, Callback callback) {

        // 创建一个文档对象
        PDDocument document = new PDDocument();

        // 添加一个页面
        PDPage page = new PDPage();
        document.addPage(page);

        try {

            // 文档内容对象
            PDPageContentStream contentStream = new PDPageContentStream(document, page);

            // 开始写入文本
            contentStream.beginText();
            PDFBoxResourceLoader.init(context);
            contentStream.setFont(PDType1Font.HELVETICA, 12);
            // 设置字体颜色
            contentStream.setNonStrokingColor(0, 0, 0);

            // 设置文本位置
            contentStream.newLineAtOffset(100, 700);

            // 要显示的文本内容
            contentStream.showText(text);

            // 关流，说是一个完美的程序永远不怕多关几次。。。
            contentStream.endText();
            contentStream.close();
            contentStream.close();

            // 保存文档
            document.save(filePath);
            document.close();
            callback.invoke(filePath);
        } catch (Exception e) {
            Log.e("创建PDF异常",e.getMessage());
            IOUtils.closeQuietly(document);
            callback.invoke("");
        }
    }


    //生成照片并存储成pdf
    @ReactMethod
    public void createPDFWithPath(String path,String filePath,Callback callback){

        // 创建一个文档对象
        PDDocument document = new PDDocument();

        // 添加一个页面
        PDPage page = new PDPage();
        document.addPage(page);

        try {

            // 文档内容对象
            PDPageContentStream contentStream = new PDPageContentStream(document, page);
            // If the file cannot be decoded, decodeFile returns null and the calls on the bitmap
            // below throw, which ends in the empty-string callback.
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            PDImageXObject pdImageXObject = JPEGFactory.createFromImage(document, bitmap);

            // 获取页面的 width 和 height
            float pageWidth = page.getBBox().getWidth();
            float pageHeight = page.getBBox().getHeight();
            float imgWidth = 0;
            float imgHeight = 0;

            //生成的图片宽高比
            float ratio = ((float) bitmap.getWidth()) / ((float) bitmap.getHeight());
            // Compares page and image aspect ratios to decide which side limits the fit, with 20
            // points of total margin on that side. On a 612 x 792 page (ratio 0.773), a 3000 x
            // 4000 photo (0.75) is height-limited: 772 high, 579 wide, drawn at x 16.5, y 10; a
            // 4000 x 3000 photo (1.333) is width-limited: 592 wide, 444 high, at x 10, y 174.
            if(pageWidth/pageHeight>ratio){
                imgHeight =  pageHeight-20;
                imgWidth = ratio*imgHeight; // 图片高度*宽高比

            }else {
                imgWidth = pageWidth-20;
                imgHeight = imgWidth/ratio; // 图片宽度/宽高比
            }



            // 画图
            // 参数为：  加载PD格式的图片对象 ， 画布x坐标 ， 画布y坐标 ， 宽  ， 高
            contentStream.drawImage(pdImageXObject, (pageWidth - imgWidth)/2, (pageHeight - imgHeight)/2, imgWidth, imgHeight);

            // 关流
            contentStream.close();
            // 保存文档
            document.save(filePath);
            document.close();
            callback.invoke(filePath);

        } catch (Exception e) {
            Log.e("创建PDF异常",e.getMessage());
            IOUtils.closeQuietly(document);
            callback.invoke("");
        }
    }

    @ReactMethod
    public void createPDFWithBase64(String base64,String filePath,Callback callback){

        // 创建一个文档对象
        PDDocument document = new PDDocument();

        // 添加一个页面
        PDPage page = new PDPage(new PDRectangle(A4_Width, A4_Height));
        document.addPage(page);

        try {

            // 文档内容对象
            PDPageContentStream contentStream = new PDPageContentStream(document, page);

            // Malformed Base64, or data that is not an image, reaches the callback as "".
            byte[] bitmapByte = Base64.decode(base64,Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapByte,0,bitmapByte.length);

            float rate = (float) bitmap.getWidth()/bitmap.getHeight();
            PDImageXObject pdImageXObject = JPEGFactory.createFromImage(document, bitmap);
            // 获取A4页面的 width 和 heigth
            float pageWidth = A4_Width;
            float pageHeight = A4_Height;

            // The image keeps its aspect ratio: as wide as the page, or as high if it is the
            // taller, centred.
            float imgWidth = Math.min(pageWidth, pageHeight * rate);
            // For rate 0.75, pageHeight * rate is 631.5, so the width is 595 and the height 793.3,
            // leaving 24.3 points above and below; for rate 0.5 the width is 421 and the height
            // fills all 842 points, with x = 87.
            float imgHeight = imgWidth / rate;
            contentStream.drawImage(pdImageXObject, (pageWidth - imgWidth) / 2, (pageHeight - imgHeight) / 2, imgWidth, imgHeight);

            // 关流
            contentStream.close();
            // 保存文档

            document.save(filePath);
            document.close();
            callback.invoke(filePath);
        } catch (Exception e) {
            Log.e("创建PDF异常",e.getMessage());
            IOUtils.closeQuietly(document);
            callback.invoke("");
        }
    }

    /**
     * 多页pdf
     * @param spliceType: 0:一页一张,1:一页两张上下列,2:一页两张左右列,3:一页三张上下列,4:一页四张,5:一页六张,6:一页六张(3行2列)
     */
    @ReactMethod
    public void documentIdentifyMultiplePagePDF(int spliceType, String pathJson, String filePath, Callback callback){
        // picInfo is a list of pages, and each page is a list of images with filePath, width and
        // height. If pathJson parses to null, or an image does not decode, the callback gets "".
        PdfPathModel pdfPathModel = JSONUtils.jsonToBean(pathJson,PdfPathModel.class);
        PDDocument document = new PDDocument();

        try {
            // Each outer list in picInfo becomes one page, and each image in it is sized and
            // placed by its index k according to spliceType; positions are computed for the image
            // count the layout names, e.g. k 0 and 1 for type 1.
            for (int j = 0; j < pdfPathModel.getPicInfo().size(); j++) {
                // 添加一页
                PDPage page = new PDPage();
                document.addPage(page);

                // 文档内容对象
                PDPageContentStream contentStream = new PDPageContentStream(document, page);
                List<PdfPathModel.PicInfoBean> list = pdfPathModel.getPicInfo().get(j);
                // 获取页面的 width 和 height
                float pageWidth = page.getBBox().getWidth();
                float pageHeight = page.getBBox().getHeight();
                for (int k = 0; k < list.size(); k++) {
                    //图片
                    PdfPathModel.PicInfoBean picInfo = list.get(k);

                    Bitmap bitmap = BitmapFactory.decodeFile(picInfo.getFilePath());
                    PDImageXObject pdImageXObject = JPEGFactory.createFromImage(document, bitmap);

                    //原始图片宽高比
                    float ratios = ((float) picInfo.getWidth()) / ((float) picInfo.getHeight());
                    float imgWidth = 0;
                    float imgHeight = 0;
                    float point_x = 0;
                    float point_y = 0;

                    switch (spliceType) {
                        case 0:   // 一页一张

                            // Same fit as createPDFWithPath: height-limited when the page is wider
                            // in ratio than the image, width-limited otherwise, with 20 points of
                            // margin.
                            if (pageWidth / pageHeight > ratios) { //宽高比大，按照页面高度，图片适配
                                imgHeight = pageHeight-20;
                                imgWidth = imgHeight*ratios;
                            }else {
                                imgWidth = pageWidth-20;
                                imgHeight =  imgWidth / ratios;
                            }

                            //落点
                             point_x = (pageWidth -imgWidth)/2;
                            point_y = (pageHeight - imgHeight)/2;
                            contentStream.drawImage(pdImageXObject, point_x, point_y, imgWidth, imgHeight);

                            break;
                        case 1: {  // 一页2张， 上下列

                            // Each image gets half the page height, 396 on a 792-point page. For
                            // ratio 0.75 the image is 371 high and 278.25 wide, centred at x
                            // 166.875; k 0 sits at y 406 in the upper half and k 1 at y 10 in the
                            // lower half.
                            float splicePageHeight = pageHeight/2;
                            if (pageWidth/splicePageHeight>ratios){
                                imgHeight = splicePageHeight-25;
                                imgWidth = imgHeight*ratios;
                            }else {
                                imgWidth =  pageWidth -20;
                                imgHeight = imgWidth/ratios;
                            }

                            Log.i("绘制宽高",imgWidth+"  "+imgHeight);
                            //落点
                            point_x = (pageWidth -imgWidth)/2;
                            point_y = splicePageHeight *(1-k)+10;

                            Log.i("绘制宽高point_y",point_y+"  "+k%2);

                            break;
                        }
                        case 2: { //左右列，一页2张

                           imgHeight = pageHeight-20;
                           imgWidth = imgHeight*ratios;

                           // Starts at the full page height less 20 and shrinks by 20 points per
                           // step until the width fits half the page less 15 (291 points). For
                           // ratio 0.75 that ends at 372 high and 279 wide, at y 200, with k 0 at
                           // x 10 and k 1 at x 316.
                           int a  = 2;
                           while (imgWidth > pageWidth /2 -15){
                               imgHeight = pageHeight-a*20;
                               imgWidth = imgHeight*ratios;
                               a++;
                           }

                            point_x = 10 +pageWidth / 2  *k;
                            point_y = (pageHeight -20-imgHeight)/2;
                            break;
                        }
                        case 3: { //上下列，一页3张

                            // Rows are a third of the page (264 points); height starts at 249 and
                            // shrinks by 15 until the width fits 20 points inside the page. k 0, 1
                            // and 2 go top to bottom at y 538, 274 and 10, each centred across.
                            float topHeight = pageHeight/3;
                            imgHeight = topHeight-15;
                            imgWidth = ratios*imgHeight;
                            int a = 2;
                            while (imgWidth > pageWidth -20){
                                imgHeight = topHeight-a*15;
                                imgWidth = ratios*imgHeight;
                                a++;
                            }
                            point_x = (pageWidth-imgWidth)/2;
                            point_y = topHeight*(2-k)+10;
                            break;
                        }
                        case 4: { //一页4张

                            // A 2 x 2 grid of 306 x 396 cells; height starts at 381 and shrinks by
                            // 15 until width is at most 291. (3 - k) / 2 is integer division, so k
                            // 0 and 1 form the top row at y 396 and k 2 and 3 the bottom row at y
                            // 0, with k % 2 choosing the column. For ratio 0.75 the image is 381 x
                            // 285.75 and x is 10.125 or 316.125.
                            float topHeight = pageHeight/2;
                            imgHeight = topHeight-15;
                            imgWidth = ratios*imgHeight;

                            int a = 2;
                            while (imgWidth > pageWidth /2 -15) {
                                imgHeight = topHeight-a*15;
                                imgWidth = ratios*imgHeight;
                                a++;
                            }

                            point_x = pageWidth /2 *(k%2) +(pageWidth /2-imgWidth)/2;
                            point_y = topHeight*(int)Math.floor((3-k)/2);
                            break;
                        }
                        case 5: { //一页6张



                            // Three columns of 204 points by two rows of 396; height starts at 366
                            // and shrinks in 20-point steps until width is at most 189. For ratio
                            // 0.75 that gives 236 x 177 after the step with a = 8, each centred
                            // 13.5 points into its column. (5 - k) / 3 is integer division, so k 0
                            // to 2 take the top row at y 396 and k 3 to 5 the bottom row at y 0.
                            float topHeight = pageHeight/2;
                            imgHeight = topHeight-30;
                            imgWidth = ratios*imgHeight;
                            int a = 2;
                            while (imgWidth > pageWidth /3 -15){
                                imgHeight = topHeight-a*20;
                                imgWidth = ratios*imgHeight;
                                a++;
                            }

                            point_x = pageWidth /3*(k%3)+(pageWidth /3-imgWidth)/2;
                            point_y = topHeight*(int)Math.floor((5-k)/3);
                            break;
                        }
                        case 6: { //一页6张,3行2列

                            // Three rows of 264 by two columns of 306; height starts at 224 and
                            // shrinks in 40-point steps until width is at most 291. (5 - k) / 2 in
                            // integer division puts k 0 and 1 at y 528, k 2 and 3 at y 264 and k 4
                            // and 5 at y 0, with k % 2 choosing left or right. For ratio 0.75 the
                            // image is 224 x 168 at x 69 or 375.
                            float topHeight = pageHeight/3;

                            float num = 40;

                            imgHeight = topHeight-num;
                            imgWidth = ratios*imgHeight;

                            int a = 2;
                            while (imgWidth > pageWidth /2-15 ) {
                                num = 40*a;
                                imgHeight = topHeight-num;
                                imgWidth = ratios*imgHeight;
                                a++;
                            }

                            point_x = pageWidth /2 *(k%2)+(pageWidth /2 -imgWidth)/2;
                            point_y = topHeight*(int)Math.floor((5-k)/2);
                            break;
                        }
                        // An unknown spliceType leaves size and position at 0, so the image is
                        // drawn with zero size at the origin.
                        default:
                            break;
                    }
                    // Draws each image with the size and position its case chose.
                    contentStream.drawImage(pdImageXObject, point_x, point_y, imgWidth, imgHeight);

                }
                // Each page's stream is closed before the next page is added and before save.
                contentStream.close();
            }
            document.save(filePath);
            document.close();
            callback.invoke(filePath);
        } catch (Exception e) {
            Log.e("创建PDF 异常","Exception thrown while creating PDF",e);
            IOUtils.closeQuietly(document);
            callback.invoke("");
        }
    }

    @ReactMethod
    public void textIdentifyMultiplePagePDF(String pathJson,String filePath,Callback callback){
        Log.i("pathJson",pathJson);
        // pathArray lists one image per page; unlike documentIdentifyMultiplePagePDF, the fit
        // below uses the decoded bitmap's own size rather than sizes from the JSON.
        TextIdentifyPdfPathModel pdfPathModel = JSONUtils.jsonToBean(pathJson,TextIdentifyPdfPathModel.class);
        PDDocument document = new PDDocument();

        try {
            for (int j = 0; j < pdfPathModel.getPathArray().size(); j++){
                PDPage page = new PDPage();
                document.addPage(page);

                // 文档内容对象
                PDPageContentStream contentStream = new PDPageContentStream(document, page);

                //图片
                Bitmap bitmap = BitmapFactory.decodeFile(pdfPathModel.getPathArray().get(j).getFilePath());
                //生成图片
                PDImageXObject pdImageXObject = JPEGFactory.createFromImage(document,bitmap);
                // 获取页面的 width 和 height
                float pageWidth = page.getBBox().getWidth();
                float pageHeight = page.getBBox().getHeight();

                //原始图片宽高
                float imgWidth = bitmap.getWidth();
                float imgHeight = bitmap.getHeight();

                Log.i("图片宽高", imgWidth +"   "+imgHeight);

                //原始图片宽高比
                float ratios = imgWidth / imgHeight;

                //取点
                float point_x = 0;
                float point_y = 0;


                // Same 20-point-margin fit as createPDFWithPath, so a 1000 x 2000 scan (ratio 0.5)
                // becomes 386 x 772 at x 113, y 10.
                if ((pageWidth /pageHeight) > ratios){//判断新画布宽高比例，按照页面高确定画图宽高
                    imgHeight = pageHeight -20;
                    imgWidth = imgHeight*ratios;
                }else {
                    imgWidth =  pageWidth -20;
                    imgHeight = imgWidth /ratios;
                }

                point_x = (pageWidth -imgWidth)/2;
                point_y = (pageHeight - imgHeight)/2;
                contentStream.drawImage(pdImageXObject, point_x, point_y, imgWidth, imgHeight);

                contentStream.close();
            }
            document.save(filePath);
            document.close();
            callback.invoke(filePath);
        } catch (Exception e) {
            Log.e("生成pdf error",e.getMessage());
            IOUtils.closeQuietly(document);
            callback.invoke("");
        }
    }
    @Override
    public String getName() {
        return "PdfTool";
    }
}
