/*
 * Recognizes one photographed answer sheet from start to finish. recognize loads and scales the
 * image and reads the QR code from a grey copy. It fetches the sheet's template from the server
 * with that code, then perspective-corrects the colour image onto the 1000x1414 template frame.
 * Choices are read from a grey copy of the corrected card by comparing dark and light thresholded
 * pixels. Subjective areas and elective topics are cropped and saved from the colour card, and
 * handwritten score boxes are read on the shared thread pool. recognize shuts that pool down
 * before it returns, so each image needs a new instance.
 */
package com.milera.iasnative.imgprocess;

import com.milera.iasnative.Config;
import com.milera.iasnative.android.AndroidImage;
import com.milera.iasnative.entity.CallableAnsyTask;
import com.milera.iasnative.entity.CardCode;
import com.milera.iasnative.entity.Choice;
import com.milera.iasnative.entity.Exam;
import com.milera.iasnative.entity.Exercise;
import com.milera.iasnative.entity.Item;
import com.milera.iasnative.entity.ChoiceResults;
import com.milera.iasnative.entity.Option;
import com.milera.iasnative.entity.OptionTopic;
import com.milera.iasnative.entity.Result;
import com.milera.iasnative.entity.Topic;
import com.milera.iasnative.interfaces.FileInterface;
import com.milera.iasnative.utils.JsonUtils;
import com.milera.iasnative.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import org.json.JSONObject;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * 答题卡识别：读二维码，向服务器取答题卡模板，矫正到模板坐标后识别选择题、主观题、选做题和手写分数
 */
public class CardRecognizer extends Recognizer {
    /** 模板坐标系：定位框(外边)矫正后的大小，A4 比例 */
    public static final Size CARD_SIZE = new Size(1000, 1414);
    /** 小题类型：多选题，其余按单选题识别 */
    public static final int MULTIPLE_CHOICE = 2;
    /** 灰度低于此值算填涂(深) */
    private static final int DARK = 110;
    /** 灰度低于此值算黑(浅) */
    private static final int LIGHT = 170;

    /**
     * Same object as the base class image, kept with its AndroidImage type for the layout-aware
     * scanQRCode(Mat, int) call.
     */
    private AndroidImage androidImage;
    /**
     * Sent, URL-encoded, as the ssk query parameter when the template is fetched.
     */
    private String ssk;
    /**
     * Base of the template request; getCardCode appends /cardCode and the query to it unchanged.
     */
    private String host;
    /** 二维码版式，见 AndroidImage.scanQRCode(Mat, int) */
    private int type;

    public CardRecognizer(AndroidImage image, String fileHost, String ssk, String host, int type, FileInterface file) {
        super(image, file);
        this.androidImage = image;
        this.fileHost = fileHost;
        this.ssk = ssk;
        this.host = host;
        this.type = type;
    }

    /**
     * 识别一张答题卡图片
     *
     * @param input 图片路径
     * @return status 0 成功，1 图片读取失败，2 无二维码，3 模板获取失败，4 无定位框，5 其他错误
     */
    public Result recognize(String input) {
        // Any exception, including a malformed template or a failed score task, becomes status 5;
        // the finally shuts the pool down on every path.
        try {
            Mat src = image.getScaledImage(input.replace("file://", ""), 2000, 2000);
            // Null or an empty Mat means the file could not be decoded.
            if (src == null || src.empty()) {
                return new Result(1, "图片读取失败");
            }
            // The card stays in colour (BGR) for the score digits, which are read by their red ink.
            if (src.channels() == 4) {
                Imgproc.cvtColor(src, src, Imgproc.COLOR_RGBA2BGR);
            }
            // The grey copy is only used for the QR scan; src stays in colour for correction.
            Mat gray = src.clone();
            ImgProcess.gray(gray, gray, 1);
            com.google.zxing.Result code = androidImage.scanQRCode(gray, type);
            if (code == null) {
                return new Result(2, "未识别到二维码");
            }
            CardCode cardCode;
            try {
                // The response body is parsed as JSON for CardCode; a JSON parse error is not an
                // IOException, so it falls to the outer catch as status 5.
                cardCode = new CardCode(new JSONObject(getCardCode(code.getText())));
            } catch (IOException e) {
                return new Result(3, "获取答题卡模板失败: " + e.getMessage());
            }
            // Correction runs on the colour image, so the grey card and the colour crops share
            // template coordinates.
            Mat colorCard = correct(src);
            if (colorCard == null) {
                return new Result(4, "未找到答题卡定位框");
            }
            // Choices are read on a grey clone; colorCard is left as it is for the crops and score
            // digits.
            Mat card = colorCard.clone();
            ImgProcess.gray(card, card, 1);
            // recognizeChoices creates the Exam, and the later steps append to it, so exercises
            // come in the order choices, subjective, elective.
            Exam exam = recognizeChoices(card, cardCode.choices);
            recognizeTopics(colorCard, cardCode.topics, exam);
            for (OptionTopic optionTopic : cardCode.optionTopics) {
                // Each elective topic gets its own OptionTopicRecognizer built around this
                // recognizer.
                exam.exercises.addAll(new OptionTopicRecognizer(this).recognize(colorCard, optionTopic));
            }
            Result result = new Result(0, "识别成功");
            result.exam = exam;
            result.resultJson.put("code", code.getText());
            result.resultJson.put("card", cardCode.cardInfo);
            // The exam is serialized with JsonUtils and parsed again, so it nests in the result as
            // an object rather than a string.
            result.resultJson.put("exam", new JSONObject(JsonUtils.toJson(exam)));
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return new Result(5, "识别失败: " + e);
        } finally {
            // Queued tasks may still finish after shutdown, but new submits are rejected; the
            // score tasks were already awaited in recognizeTopics.
            executorService.shutdown();
        }
    }

    /**
     * 向服务器取二维码对应的答题卡模板
     *
     * @return {"cardCode": "..."}
     */
    private String getCardCode(String code) throws IOException {
        // The code and ssk are URL-encoded as UTF-8, but host is prepended unchanged, so a
        // trailing slash in host ends up doubled before cardCode.
        URL url = new URL(host + "/cardCode?code=" + URLEncoder.encode(code, "UTF-8") + "&ssk=" + URLEncoder.encode(ssk, "UTF-8"));
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Waits up to 5 s to connect and 10 s per read; a timeout is an IOException, which
        // recognize reports as status 3.
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(10000);
        try {
            // Any status other than 200 is raised as an IOException carrying the code, so it also
            // becomes status 3.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // Reads the body in 4 KB chunks until end of stream, then decodes it all at once, so a
            // multi-byte UTF-8 character split across chunks stays whole.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            // Releases the connection whether reading succeeded or threw.
            conn.disconnect();
        }
    }

    /**
     * 找到定位框的四个角，透视矫正到模板坐标
     */
    private Mat correct(Mat src) {
        Mat bin = new Mat();
        // The binary image is only used to find the frame's corners; the warp uses src.
        ImgProcess.adaptiveThreshold(src, bin);
        List<Point> corners = ImgProcess.findFourCorners2(bin);
        // Anything other than exactly four corners counts as no frame; recognize maps null to
        // status 4.
        if (corners.size() != 4) {
            return null;
        }
        // Corners are put into a fixed order before warping, so the frame maps onto the 1000x1414
        // CARD_SIZE the right way round.
        return ImgProcess.warpPerspective(src, ImgProcess.sortFourCorners(corners), CARD_SIZE);
    }

    /**
     * 识别主观题：小题的 rects 为作答区域，裁图保存后路径(或文件服务器地址)记入答案；小题有分数框时在线程池中识别手写分数
     */
    private void recognizeTopics(Mat card, List<Topic> topics, Exam exam) throws Exception {
        // A save directory set on the recognizer wins over Config.save_path; either must end with
        // a separator, because names are appended directly.
        String saveDir = getSaveDir() != null ? getSaveDir() : Config.save_path;
        // Creates the directory and any missing parents before the crops are written.
        new File(saveDir).mkdirs();
        // Score futures are awaited only after every crop is saved, so digit reading overlaps with
        // cropping.
        List<Future<Exam.ItemAnswer>> scores = new ArrayList<>();
        for (Topic topic : topics) {
            for (Exercise ex : topic.exercise) {
                Exam.ExerciseAnswer exerciseAnswer = new Exam.ExerciseAnswer(ex.id, ex.type, ex.num, ex.itemCount);
                for (Item item : ex.item) {
                    Exam.ItemAnswer itemAnswer = new Exam.ItemAnswer(item.id, item.type, item.num, null, item.score);
                    for (int i = 0; i < item.rects.size(); i++) {
                        // Saved as OptionTopicRecognizer saves the elective crops.
                        Mat img = ImgProcess.cropBitmap(card, item.rects.get(i)).clone();
                        ImgProcess.gray(img, img, 1);
                        // Stretches the crop's grey range to 0..210: its darkest pixel becomes 0
                        // and its lightest 210, so paper is never pure white.
                        Core.normalize(img, img, 0, 210, Core.NORM_MINMAX);
                        // Millis, four random characters, exercise number, item number and crop
                        // index; for example, the first crop of item 2 in exercise 3 ends in
                        // -3-2-0.jpg, and the random part keeps crops from one millisecond apart.
                        String name = System.currentTimeMillis() + StringUtils.getRandomStr(4) + "-" + ex.num + "-" + item.num + "-" + i + ".jpg";
                        File file = new File(saveDir + name);
                        // Quality 70 on the server platform, 80 elsewhere.
                        image.saveImage(img, file, deviceType == Config.SERVER_PLATFORM ? 70 : 80);
                        Exam.SubjectiveAnswer sub = new Exam.SubjectiveAnswer();
                        sub.answer = getFileHost() != null ? getFileHost() + saveDir + name : "file://" + file.getAbsolutePath();
                        // Every crop of the item links to the item's first subjective id.
                        sub.subjectiveID = item.subjectives.get(0);
                        // When subjectivesInfo is null or shorter than rects, total and order
                        // default to 1 for the extra crops.
                        boolean hasInfo = item.subjectivesInfo != null && i < item.subjectivesInfo.size();
                        sub.total = hasInfo ? item.subjectivesInfo.get(i).total : 1;
                        sub.order = hasInfo ? item.subjectivesInfo.get(i).order : 1;
                        itemAnswer.answers.add(sub);
                    }
                    // Scores are read only when the item has a mark with at least one digit box.
                    if (item.mark != null && item.mark.total > 0) {
                        // The task gets the colour card and the same itemAnswer object that is
                        // added to the exercise below.
                        scores.add(executorService.submit(new CallableAnsyTask(card, ex, itemAnswer, item.mark, this)));
                    }
                    exerciseAnswer.items.add(itemAnswer);
                }
                exam.exercises.add(exerciseAnswer);
            }
        }
        // get blocks until each task ends and rethrows a task failure as ExecutionException, which
        // recognize reports as status 5.
        for (Future<Exam.ItemAnswer> score : scores) {
            score.get();
        }
    }

    /**
     * 识别选择题，小题的 rects 为各选项框，选中的选项记为 optionsIDs 中对应的 id
     */
    private Exam recognizeChoices(Mat card, List<Choice> choices) {
        Exam exam = new Exam();
        Mat dark = new Mat();
        Mat light = new Mat();
        // THRESH_BINARY sends pixels at or below the threshold to 0; grey 140, for example, is 255
        // in dark but 0 in light.
        Imgproc.threshold(card, dark, DARK, 255, Imgproc.THRESH_BINARY);
        Imgproc.threshold(card, light, LIGHT, 255, Imgproc.THRESH_BINARY);
        // getPixels is given a clone, so the grey card itself is not passed on.
        int[][] srcPix = ImgProcess.getPixels(card.clone());
        int[][] darkPix = ImgProcess.getPixels(dark);
        int[][] lightPix = ImgProcess.getPixels(light);
        for (Choice choice : choices) {
            for (Exercise ex : choice.exercise) {
                Exam.ExerciseAnswer exerciseAnswer = new Exam.ExerciseAnswer(ex.id, ex.type, ex.num, ex.itemCount);
                for (Item item : ex.item) {
                    Exam.ItemAnswer itemAnswer = new Exam.ItemAnswer(item.id, item.type, item.num);
                    itemAnswer.optionsnum = item.optionsnum;
                    itemAnswer.optionsIDs = item.optionsIDs;
                    exerciseAnswer.items.add(itemAnswer);
                    // Every choice item id is listed, whether or not it was answered.
                    exam.choiceExamItemIDs.add(item.id);
                    // 所有选项都没有深色像素时为未作答(ChoiceResults 会把空白选项当作反光选中)
                    if (!hasDark(darkPix, item.rects)) {
                        // A blank item keeps its answer entry but has no option added.
                        continue;
                    }
                    Rect first = item.rects.get(0);
                    // The first option box's width and height serve as the size for all options of
                    // the item.
                    ChoiceResults choiceResults = new ChoiceResults(first.width, first.height, srcPix, lightPix, darkPix);
                    choiceResults.id = item.id;
                    choiceResults.num = item.num;
                    choiceResults.options = new Option[item.rects.size()];
                    for (int i = 0; i < item.rects.size(); i++) {
                        Rect rect = item.rects.get(i);
                        // Each option carries its area, box and centre; a 30x20 box at (100,200)
                        // gives area 600 and centre (115,210).
                        choiceResults.options[i] = new Option(rect.width * rect.height, rect,
                                new Point(rect.x + rect.width / 2.0, rect.y + rect.height / 2.0));
                    }
                    // Type 2 items may yield several indexes; every other type goes through
                    // single-choice selection.
                    List<Integer> chosen = item.type == MULTIPLE_CHOICE ? choiceResults.getMultipleIndex()
                            : choiceResults.getSingleChoiceResult();
                    for (int index : chosen) {
                        // An index past the end of optionsIDs is stored as the raw index; with 4
                        // ids, index 4 is stored as 4.
                        itemAnswer.option.add(index < item.optionsIDs.size() ? item.optionsIDs.get(index) : index);
                    }
                }
                exam.exercises.add(exerciseAnswer);
            }
        }
        return exam;
    }

    /**
     * 是否有选项框内深色像素超过十分之一
     */
    private static boolean hasDark(int[][] darkPix, List<Rect> rects) {
        for (Rect rect : rects) {
            // A box counts when scanColor's result for value 0 has more entries than a tenth of
            // its area, over 60 for a 30x20 box; rect is cloned so scanColor gets its own copy.
            if (ImgProcess.scanColor(darkPix, 0, rect.clone(), rect.width, rect.height, 1).size() > rect.area() / 10) {
                return true;
            }
        }
        return false;
    }
}
