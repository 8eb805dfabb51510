package com.landaRen.sdk.webview.entity;

/**
 * Where the game puts the web view, in pixels of the screen.
 */
public class GameFrame {
    private int x;
    private int y;
    private int width;
    private int height;

    public GameFrame(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
