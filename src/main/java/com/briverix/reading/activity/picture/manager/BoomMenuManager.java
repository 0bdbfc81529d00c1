/*
 * Supplies preconfigured button builders for the boom-menu library, and lists of piece and button
 * placement combinations. Each builder gets its icon from one of two image getters. Both getters
 * step through their arrays with one shared static index, so the icon a builder gets depends on
 * every earlier builder call of either kind. The two data methods walk the library's piece and
 * button placement enums, append the matching pairs to a list the caller passes in, and return
 * labels in the same order. All state is static, and the singleton instance carries none.
 */
package com.briverix.reading.activity.picture.manager;

import android.graphics.Rect;
import android.util.Pair;

import com.nightonke.boommenu.BoomButtons.ButtonPlaceEnum;
import com.nightonke.boommenu.BoomButtons.HamButton;
import com.nightonke.boommenu.BoomButtons.SimpleCircleButton;
import com.nightonke.boommenu.BoomButtons.TextInsideCircleButton;
import com.nightonke.boommenu.BoomButtons.TextOutsideCircleButton;
import com.nightonke.boommenu.Piece.PiecePlaceEnum;
import com.nightonke.boommenu.Util;
import com.briverix.reading.R;

import java.util.ArrayList;
import java.util.List;

public class BoomMenuManager {

    /**
     * Eagerly created singleton; every member used here is static, so the instance holds no state
     * of its own.
     */
    private static BoomMenuManager ourInstance = new BoomMenuManager();
    /**
     * Cursor shared by getArtTeaImageResource and getOtherTeaImageResource; only each getter's own
     * bounds check resets it.
     */
    private static int imageResourceIndex = 0;
    // Images handed out in turn to the builders
    private static int[] imageResourcesArtTea = {
            R.drawable.ic_upload,
            R.drawable.ic_picture,
            R.drawable.ic_release,
            R.drawable.ic_audit,
            R.drawable.ic_rank,
            R.drawable.ic_guide,
            R.drawable.ic_comment,
    };
    // Images handed out in turn to the builders
    private static int[] imageResourcesOtherTea = {
            R.drawable.ic_rank,
            R.drawable.ic_comment,
    };

    public static BoomMenuManager getInstance() {
        return ourInstance;
    }

    private BoomMenuManager() {
    }

    // ButtonBuilders
    static SimpleCircleButton.Builder getSimpleCircleButtonBuilder() {
        // Round button whose icon is the next entry of the art rotation, advancing the shared
        // cursor by one.
        return new SimpleCircleButton.Builder()
                .normalImageRes(getArtTeaImageResource());
    }

    /**
     * Uses the same icon rotation as the round builder, but with isRound(false) and the same
     * corner radius, Util.dp2px(20), on both shadow and button so the two outlines match.
     */
    static SimpleCircleButton.Builder getSquareSimpleCircleButtonBuilder() {
        return new SimpleCircleButton.Builder()
                .isRound(false)
                .shadowCornerRadius(Util.dp2px(20))
                .buttonCornerRadius(Util.dp2px(20))
                .normalImageRes(getArtTeaImageResource());
    }

    /**
     * Text-inside buttons pad the image by 45 on every side, more than the 25 used by the
     * text-outside and colored ham builders.
     */
    public static TextInsideCircleButton.Builder getTextInsideCircleButtonBuilder(String normalText) {
        return new TextInsideCircleButton.Builder()
                .imagePadding(new Rect(45, 45, 45, 45))
                .normalImageRes(getArtTeaImageResource())
                .normalText(normalText);
    }

    public static TextOutsideCircleButton.Builder getTextOutsideCircleButtonBuilder(String normalText) {
        return new TextOutsideCircleButton.Builder()
                .imagePadding(new Rect(25, 25, 25, 25))
                .normalImageRes(getArtTeaImageResource())
                .normalText(normalText);
    }

    /**
     * Ham builders take their icon from the two-entry rotation; after three art-icon calls the
     * index is 3, so this call resets it to 0 and gets the first ham icon.
     */
    public static HamButton.Builder getHamButtonBuilder(String normalText, String subNormalText) {
        return new HamButton.Builder()
                .normalImageRes(getOtherTeaImageResource())
                .normalText(normalText)
                .subNormalText(subNormalText);
    }

    /**
     * Labels are fixed strings here rather than parameters, unlike the other ham builders.
     */
    static HamButton.Builder getPieceCornerRadiusHamButtonBuilder() {
        return new HamButton.Builder()
                .normalImageRes(getOtherTeaImageResource())
                .normalText("上传图库")
                .subNormalText("我是哪里");
    }

    /**
     * Adds an opaque shadow color (alpha byte 0xff) on top of the usual ham setup with 25 padding.
     */
    public static HamButton.Builder getHamButtonBuilderWithDifferentPieceColor(String normalText) {
        return new HamButton.Builder()
                .imagePadding(new Rect(25, 25, 25, 25))
                .normalImageRes(getOtherTeaImageResource())
                .shadowColor(0xff00912a)
                .normalText(normalText);
    }


    //  Utils
    // Each time when this method is called, it will offer the next image
    static int getArtTeaImageResource() {
        // The other getter can leave the index at 1 or 2, so the art sequence resumes there, not
        // where it stopped: after art calls reach index 5, one ham call leaves it at 1 and the
        // next art icon is ic_picture.
        if (imageResourceIndex >= imageResourcesArtTea.length)
            imageResourceIndex = 0;
        return imageResourcesArtTea[imageResourceIndex++];
    }

    // Each time when this method is called, it will offer the next image
    static int getOtherTeaImageResource() {
        // The art getter can leave the index as high as 7, so this check keeps the two-entry array
        // in range; any value of 2 or more restarts at ic_rank.
        if (imageResourceIndex >= imageResourcesOtherTea.length)
            imageResourceIndex = 0;
        return imageResourcesOtherTea[imageResourceIndex++];
    }


    // DataBuilders

    // CircleButtonBuilder
    static List<String> getCircleButtonData(ArrayList<Pair> pieceAndButtonPlaceEnumPairs) {
        List<String> data = new ArrayList<>();
        // Indices run from 0 to length-2, so index length-1 is never passed to getEnum for either
        // enum.
        for (int i = 0; i < PiecePlaceEnum.values().length - 1; i++) {
            for (int j = 0; j < ButtonPlaceEnum.values().length - 1; j++) {
                PiecePlaceEnum piecePlaceEnum = PiecePlaceEnum.getEnum(i);
                ButtonPlaceEnum buttonPlaceEnum = ButtonPlaceEnum.getEnum(j);
                // A combination is kept only if the piece and button counts agree, or if the
                // button place is Horizontal or Vertical, which pass with any piece count.
                if (piecePlaceEnum.pieceNumber() != buttonPlaceEnum.buttonNumber()
                        && buttonPlaceEnum != ButtonPlaceEnum.Horizontal
                        && buttonPlaceEnum != ButtonPlaceEnum.Vertical)
                    continue;
                // Pair and label are appended together so the caller's list and the returned list
                // stay index-aligned; the undo below removes from both.
                pieceAndButtonPlaceEnumPairs.add(new Pair(piecePlaceEnum, buttonPlaceEnum));
                data.add(piecePlaceEnum + " " + buttonPlaceEnum);
                // Any combination with a ham, Share or Custom piece, or with a ham or Custom
                // button, is taken back out, leaving only circle placements.
                if (piecePlaceEnum == PiecePlaceEnum.HAM_1
                        || piecePlaceEnum == PiecePlaceEnum.HAM_2
                        || piecePlaceEnum == PiecePlaceEnum.HAM_3
                        || piecePlaceEnum == PiecePlaceEnum.HAM_4
                        || piecePlaceEnum == PiecePlaceEnum.HAM_5
                        || piecePlaceEnum == PiecePlaceEnum.HAM_6
                        || piecePlaceEnum == PiecePlaceEnum.Share
                        || piecePlaceEnum == PiecePlaceEnum.Custom
                        || buttonPlaceEnum == ButtonPlaceEnum.HAM_1
                        || buttonPlaceEnum == ButtonPlaceEnum.HAM_2
                        || buttonPlaceEnum == ButtonPlaceEnum.HAM_3
                        || buttonPlaceEnum == ButtonPlaceEnum.HAM_4
                        || buttonPlaceEnum == ButtonPlaceEnum.HAM_5
                        || buttonPlaceEnum == ButtonPlaceEnum.HAM_6
                        || buttonPlaceEnum == ButtonPlaceEnum.Custom) {
                    // Removing the last element undoes exactly the add made in this same
                    // iteration, since nothing else was appended in between.
                    pieceAndButtonPlaceEnumPairs.remove(pieceAndButtonPlaceEnumPairs.size() - 1);
                    data.remove(data.size() - 1);
                }
            }
        }
        return data;
    }

    // HamButtonBuilder
    static List<String> getHamButtonData(ArrayList<Pair> pieceAndButtonPlaceEnumPairs) {
        List<String> data = new ArrayList<>();
        for (int i = 0; i < PiecePlaceEnum.values().length - 1; i++) {
            for (int j = 0; j < ButtonPlaceEnum.values().length - 1; j++) {
                PiecePlaceEnum piecePlaceEnum = PiecePlaceEnum.getEnum(i);
                ButtonPlaceEnum buttonPlaceEnum = ButtonPlaceEnum.getEnum(j);
                if (piecePlaceEnum.pieceNumber() != buttonPlaceEnum.buttonNumber()
                        && buttonPlaceEnum != ButtonPlaceEnum.Horizontal
                        && buttonPlaceEnum != ButtonPlaceEnum.Vertical)
                    continue;
                pieceAndButtonPlaceEnumPairs.add(new Pair(piecePlaceEnum, buttonPlaceEnum));
                data.add(piecePlaceEnum + " " + buttonPlaceEnum);
                // Only pairs whose piece and button values both reach HAM_1's value, with a piece
                // that is neither Share nor Custom, survive; all others are removed from both
                // lists.
                if (piecePlaceEnum.getValue() < PiecePlaceEnum.HAM_1.getValue() // Drop: piece is not a ham piece
                        || piecePlaceEnum == PiecePlaceEnum.Share
                        || piecePlaceEnum == PiecePlaceEnum.Custom
                        || buttonPlaceEnum.getValue() < ButtonPlaceEnum.HAM_1.getValue() // Drop: button is not a ham button
                        ) {
                    pieceAndButtonPlaceEnumPairs.remove(pieceAndButtonPlaceEnumPairs.size() - 1);
                    data.remove(data.size() - 1);
                }
            }
        }
        return data;
    }

}
