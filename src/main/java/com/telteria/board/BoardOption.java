/*
 * Carries the canvas width, height and authority mode that HostScop sends to the page. A plain
 * constructor starts from 600 by 480 run through px2dip, in read-write mode. DEFAULT is one shared
 * mutable instance, so setter calls on it reach every holder.
 */
package com.telteria.board;

import com.telteria.board.utils.BoardUtil;

/**
 * @ desc 白板配置，如白板画布宽度、高度
 */
public class BoardOption {

    public static enum WildBoardAuthorityMode{
        READWRITE,READONLY
    }

    static BoardOption DEFAULT = new BoardOption();

    /**
     * Stored after px2dip; HostScop runs dip2px on width and height before writing them into the
     * page script.
     */
    private float canvasW =  BoardUtil.px2dip(600);
    private float canvasH = BoardUtil.px2dip(480);
    /**
     * Only READWRITE makes HostScop send write:true; READONLY sends write:false.
     */
    private WildBoardAuthorityMode mode = WildBoardAuthorityMode.READWRITE;

    public BoardOption() {
    }

    public BoardOption(float canvasW, float canvasH, WildBoardAuthorityMode mode) {
        this.canvasW = canvasW;
        this.canvasH = canvasH;
        this.mode = mode;
    }

    public float getCanvasW() {
        return canvasW;
    }

    public void setCanvasW(float canvasW) {
        this.canvasW = canvasW;
    }

    public float getCanvasH() {
        return canvasH;
    }

    public void setCanvasH(float canvasH) {
        this.canvasH = canvasH;
    }

    public WildBoardAuthorityMode getMode() {
        return mode;
    }

    public void setMode(WildBoardAuthorityMode mode) {
        this.mode = mode;
    }
}
