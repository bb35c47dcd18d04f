/*
 * Paints the puzzle board into an off-screen Android bitmap, uploads it as an OpenGL ES 1.x
 * texture and draws it as one textured quad. A build goes loadTexture to drawBoard, which calls
 * updateLayout for cell sizes, paints layer-1 animators, then composes each wall item in a 64 x 64
 * scratch bitmap with its overlays and joins before scaling it into its cell. The bitmap is then
 * uploaded and recycled. draw rebuilds while needsRebuild is set, but only after an outside
 * loadTexture call has stored the context and bitmap map; markDirty sets the flag again.
 */
package com.talsarel.jellynopuzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.opengl.GLUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Holds one board texture at a time, plus the GL buffers for the single quad that shows it.
 */
class BoardRenderer {
    /**
     * Cell size in whole pixels, rewritten by every updateLayout call and so matching the last
     * bitmap laid out; public static, so it is readable outside this class.
     */
    public static PointF cellSize = new PointF(0, 0);
    /**
     * Pixel shift that centres the grid of cells inside the bitmap, set with offsetY by
     * updateLayout.
     */
    public static int offsetX = 0;
    public static int offsetY = 0;

    /**
     * Starts true so draw shows nothing until a texture build has run; drawBoard clears it and
     * markDirty sets it again.
     */
    public boolean needsRebuild = true;
    /**
     * Corners (0,0), (100,0), (0,100), (100,100) as x,y pairs; setSize overwrites the 100s at
     * indices 2 and 6 (x) and 5 and 7 (y).
     */
    float[] quadVertices = {0, 0, 100, 0, 0, 100, 100, 100};
    /**
     * The order 0,1,3,2 walks the corners round the edge, so a four-vertex triangle fan gives
     * triangles (0,1,3) and (0,3,2) and covers the whole rectangle.
     */
    byte[] indices = {0, 1, 3, 2};

    Context context;
    BitmapMap bitmapMap;
    /**
     * Holds one GL texture name; 0 means none has been generated yet, which loadTexture checks
     * before deleting.
     */
    private int[] textureIds = new int[1];
    /**
     * Full texture size, both sides powers of two; drawBoard's fallback halves both.
     */
    private int textureWidth = 1024;
    private int textureHeight = 512;

    private ByteBuffer indexBuffer;
    private FloatBuffer vertexBuffer;
    private ByteBuffer colorBuffer;
    public FloatBuffer texCoordBuffer;


    GameSession board = null;

    /**
     * Fills the direct buffers that glDrawElements and the pointer calls read from; the board
     * texture itself is built later by loadTexture.
     */
    public BoardRenderer(GameSession pBoard) {
        board = pBoard;

        // Vertex Byte Buffer
        ByteBuffer vbb = ByteBuffer.allocateDirect(quadVertices.length * 4); // 4 bytes per float
        // Native byte order is needed so GL reads the floats as written.
        vbb.order(ByteOrder.nativeOrder());
        vertexBuffer = vbb.asFloatBuffer();
        vertexBuffer.put(quadVertices);
        // Rewound so GL reads from the first vertex; put leaves the position at the end.
        vertexBuffer.position(0);

        // Color Byte Buffer
        colorBuffer = ByteBuffer.allocateDirect(4 * 4);
        // Four RGBA bytes per vertex, in quadVertices order; 255 stored through a byte cast is
        // read by GL as unsigned 255. Every alpha byte is 0.
        byte[] colors = new byte[]{
                (byte) 255, (byte) 255, (byte) 255, 0,
                0, (byte) 255, (byte) 255, 0,
                0, 0, 0, 0,
                (byte) 255, 0, (byte) 255, 0,
        };
        colorBuffer.put(colors);
        colorBuffer.position(0);

        // Vertex Index Buffer
        indexBuffer = ByteBuffer.allocateDirect(indices.length);
        indexBuffer.put(indices);
        // This buffer is left in the platform default order, which does not matter for single
        // bytes.
        indexBuffer.position(0);

        // Setup texture-coords-array.
        ByteBuffer byteBuf = ByteBuffer.allocateDirect(8 * 4); // 8 floats, 4 bytes each
        byteBuf.order(ByteOrder.nativeOrder());
        texCoordBuffer = byteBuf.asFloatBuffer();
        // Texture corner (0,0) goes to vertex (0,0) and (1,1) to the far corner, so bitmap row 0
        // lies along the quad's y = 0 edge.
        float[] texCoords = {
                0, 0,
                1, 0,
                0, 1,
                1, 1,
        };
        texCoordBuffer.put(texCoords);
        texCoordBuffer.position(0);
    }

    /**
     * Reused between builds while live; loadTexture recycles it after each upload, so the next
     * build allocates a fresh one.
     */
    Bitmap bitmap = null;
    Paint paint = null;
    /**
     * Reused for every rectangle drawn, to avoid an allocation per item.
     */
    RectF destRect = new RectF();

    /**
     * Paints one full frame of board art into bitmap: animators first, then walls with their
     * overlays, then joins, so later layers lie on top.
     */
    private void drawBoard(Context context, BitmapMap bitmapMap) {
        // Worked out before allocation from the live bitmap, or from 1024 x 512 when it is missing
        // or recycled.
        updateLayout();

        Canvas tempCanvas = null;
        // A recycled bitmap counts as missing, which is the usual case after loadTexture.
        if (bitmap == null || bitmap.isRecycled()) {
            try {
                System.gc();
                // Needs 1024 * 512 * 4 = 2,097,152 bytes; on OutOfMemoryError bitmap stays null or
                // recycled and the smaller fallback below is tried.
                bitmap = Bitmap.createBitmap(textureWidth, textureHeight, Bitmap.Config.ARGB_8888);
                tempCanvas = new Canvas(bitmap);
            } catch (OutOfMemoryError e) {
            }
        }
        // Colour 0 is fully transparent, so the board starts empty wherever nothing is painted.
        if (bitmap != null && !bitmap.isRecycled())
            bitmap.eraseColor(0);
        else {
            // fall back to a smaller, lower-quality texture
            try {
                System.gc();
                // If full size fails, this tries 512 x 256 at 16 bits per pixel, about a quarter
                // of the 2 MB a 1024 x 512 ARGB_8888 bitmap needs. The cell layout is then worked
                // out again for the smaller size.
                bitmap = Bitmap.createBitmap(textureWidth / 2, textureHeight / 2, Bitmap.Config.ARGB_4444);
                tempCanvas = new Canvas(bitmap);
                updateLayout();
            } catch (OutOfMemoryError e) {
            }

        }

        // Created once and shared by every draw call in this class, including the tile
        // compositing.
        if (paint == null) {
            paint = new Paint();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setStyle(Paint.Style.FILL);
        }
        // If both allocations failed, nothing is painted and needsRebuild is not cleared here.
        if (bitmap != null && !bitmap.isRecycled()) {
            // tempCanvas is still null when an existing live bitmap was reused.
            if (tempCanvas == null)
                tempCanvas = new Canvas(bitmap);

            // Animator sizes and positions are fractions of the canvas, e.g. width 0.5 on a 1024
            // px canvas gives a 512 px wide rectangle.
            for (int i = 0; i < board.animators.size(); i++) {
                if (board.animators.get(i).layer == 1) {
                    destRect.set(0, 0, board.animators.get(i).width * tempCanvas.getWidth(), board.animators.get(i).height * tempCanvas.getHeight());
                    tempCanvas.save();
                    // Position is start + progress * (end - start), e.g. startX 0.1, endX 0.3,
                    // progressX 0.5 gives 0.2 * 1024 = 204.8 px.
                    tempCanvas.translate((board.animators.get(i).startX + board.animators.get(i).progressX * (board.animators.get(i).endX - board.animators.get(i).startX)) * tempCanvas.getWidth(),
                            (board.animators.get(i).startY + board.animators.get(i).progressY * (board.animators.get(i).endY - board.animators.get(i).startY)) * tempCanvas.getHeight());
                    // Angle is 1000 * asin(progressY) degrees about the canvas centre; progressY
                    // 0.5 gives asin 0.5236 rad and 523.6 degrees. Values outside -1..1 give NaN.
                    if (board.animators.get(i).rotating) {
                        tempCanvas.rotate(1000 * (float) Math.asin(board.animators.get(i).progressY), tempCanvas.getWidth() / 2, tempCanvas.getHeight() / 2);
                    }
                    // The image is fetched by kind 3 and the animator's bitmapId, and is skipped
                    // if missing or recycled.
                    if (bitmapMap.getBitmap(3, board.animators.get(i).bitmapId, context) != null && !bitmapMap.getBitmap(3, board.animators.get(i).bitmapId, context).isRecycled()) {
                        tempCanvas.drawBitmap(bitmapMap.getBitmap(3, board.animators.get(i).bitmapId, context), null, destRect, paint);
                    }
                    // Undoes the translate and rotate so the next animator starts from the plain
                    // canvas.
                    tempCanvas.restore();
                }
            }

            //draw board
            board.buildGrid();
            // Cleared before the tiles are drawn, so a markDirty call inside the loop survives and
            // asks for another build on the next draw.
            needsRebuild = false;
            // Only TYPE_WALL items are painted.
            for (int i = 0; i < board.items.size(); i++) {
                currentTile = board.items.get(i);
                if (currentTile.type == GameItem.TYPE_WALL) {
                    // The item's own offsetX/offsetY shift it by fractions of a cell, and the
                    // static offsetX/offsetY centre the grid. With gridX 2, item offset 0,
                    // cellSize.x 80 and a static offsetX of 32, left = 192 and right = 272.
                    destRect.set((currentTile.gridX + currentTile.offsetX) * cellSize.x + offsetX,
                            (currentTile.gridY + currentTile.offsetY) * cellSize.y + offsetY,
                            (currentTile.gridX + 1 + currentTile.offsetX) * cellSize.x + offsetX,
                            (currentTile.gridY + 1 + currentTile.offsetY) * cellSize.y + offsetY);
                    // Base tile and overlays go first, then drawTileIfValid adds joins over the
                    // same rectangle; a false result from either triggers markDirty.
                    if (!drawTile(tempCanvas, currentTile, destRect, bitmapMap, context))
                        markDirty();
                    if (!drawTileIfValid(tempCanvas, currentTile, destRect, bitmapMap, context))
                        markDirty();
                }
            }

        }
    }

    /**
     * Item being drawn by the loop in drawBoard.
     */
    GameItem currentTile = null;
    /**
     * Scratch square shared by drawTile and drawTileEdges; each wipes it before use.
     */
    Bitmap tileBitmap = null;
    Canvas tileCanvas = null;
    /**
     * Covers the whole scratch bitmap once it exists; drawTileEdges draws every join into it.
     */
    RectF tileRect = new RectF(0, 0, 0, 0);
    Paint clearPaint = null;

    /**
     * Builds one wall tile in the scratch bitmap and scales it into towerRect on the board canvas.
     * The base image is chosen by tile type and colour; each board neighbour test that holds then
     * adds one overlay of kind 5 or 6, rotated about the centre.
     */
    private boolean drawTile(Canvas tempCanvas, GameItem tile, RectF towerRect, BitmapMap bitmapMap, Context context) {
        if (tileBitmap == null || tileBitmap.isRecycled()) {
            System.gc();
            // Tile art is composed at 64 x 64 and later scaled to the cell, e.g. 80 x 58 on the
            // full texture.
            int size = 64;
            tileBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            if (tileBitmap != null) {
                tileCanvas = new Canvas(tileBitmap);
                tileRect = new RectF(0, 0, tileCanvas.getWidth(), tileCanvas.getHeight());
            }
        }

        if (tileBitmap != null || !tileBitmap.isRecycled()) {
            // Wiped first, so the previous tile's joins do not show through this tile.
            tileBitmap.eraseColor(Color.TRANSPARENT);
            // The base image fills the whole scratch square before any overlay.
            tileCanvas.drawBitmap(bitmapMap.getBitmap(tile.type, tile.colorId, context), null, new RectF(0, 0, tileCanvas.getWidth(), tileCanvas.getHeight()), paint);

            // Each overlay also needs its image to be loaded; a missing overlay image is skipped
            // without affecting the return value.
            if (board.isPocketDown(tile.gridX, tile.gridY) && bitmapMap.getBitmap(5, 1, context) != null) {
                tileCanvas.save();
                // Rotating about the centre keeps the square in place, so one image serves four
                // directions at 0, 90, 180 and 270 degrees.
                tileCanvas.rotate(270, tileCanvas.getWidth() / 2, tileCanvas.getHeight() / 2);
                tileCanvas.drawBitmap(bitmapMap.getBitmap(5, 1, context), null, new RectF(0, 0, tileCanvas.getWidth(), tileCanvas.getHeight()), paint);
                tileCanvas.restore();
            }

            if (board.isPocketAbove(tile.gridX, tile.gridY) && bitmapMap.getBitmap(5, 1, context) != null) {
                tileCanvas.save();
                tileCanvas.rotate(90, tileCanvas.getWidth() / 2, tileCanvas.getHeight() / 2);
                tileCanvas.drawBitmap(bitmapMap.getBitmap(5, 1, context), null, new RectF(0, 0, tileCanvas.getWidth(), tileCanvas.getHeight()), paint);
                tileCanvas.restore();
            }

            if (board.isDeadEndRightOpen(tile.gridX, tile.gridY) && bitmapMap.getBitmap(5, 1, context) != null) {
                tileCanvas.save();
                tileCanvas.rotate(0, tileCanvas.getWidth() / 2, tileCanvas.getHeight() / 2);
                tileCanvas.drawBitmap(bitmapMap.getBitmap(5, 1, context), null, new RectF(0, 0, tileCanvas.getWidth(), tileCanvas.getHeight()), paint);
                tileCanvas.restore();
            }

            if (board.isDeadEndLeftOpen(tile.gridX, tile.gridY) && bitmapMap.getBitmap(5, 1, context) != null) {
                tileCanvas.save();
                tileCanvas.rotate(180, tileCanvas.getWidth() / 2, tileCanvas.getHeight() / 2);
                tileCanvas.drawBitmap(bitmapMap.getBitmap(5, 1, context), null, new RectF(0, 0, tileCanvas.getWidth(), tileCanvas.getHeight()), paint);
                tileCanvas.restore();
            }

            if (board.isCrossLeft(tile.gridX, tile.gridY) && bitmapMap.getBitmap(5, 2, context) != null) {
                // A corner of the base image is cut away before the overlay is drawn, so the
                // overlay's own shape shows in that corner.
                clearCorners(tileCanvas, towerRect, true, false, false, false);
                tileCanvas.save();
                tileCanvas.rotate(0, tileCanvas.getWidth() / 2, tileCanvas.getHeight() / 2);
                tileCanvas.drawBitmap(bitmapMap.getBitmap(5, 2, context), null, new RectF(0, 0, tileCanvas.getWidth(), tileCanvas.getHeight()), paint);
                tileCanvas.restore();
            }

            if (board.isCrossRight(tile.gridX, tile.gridY) && bitmapMap.getBitmap(5, 2, context) != null) {
                clearCorners(tileCanvas, towerRect, false, true, false, false);
                tileCanvas.save();
                tileCanvas.rotate(270, tileCanvas.getWidth() / 2, tileCanvas.getHeight() / 2);
                tileCanvas.drawBitmap(bitmapMap.getBitmap(5, 2, context), null, new RectF(0, 0, tileCanvas.getWidth(), tileCanvas.getHeight()), paint);
                tileCanvas.restore();
            }

            if (board.isPocketLeft(tile.gridX, tile.gridY) && bitmapMap.getBitmap(5, 2, context) != null) {
                clearCorners(tileCanvas, towerRect, false, false, true, false);
                tileCanvas.save();
                tileCanvas.rotate(180, tileCanvas.getWidth() / 2, tileCanvas.getHeight() / 2);
                tileCanvas.drawBitmap(bitmapMap.getBitmap(5, 2, context), null, new RectF(0, 0, tileCanvas.getWidth(), tileCanvas.getHeight()), paint);
                tileCanvas.restore();
            }

            if (board.isPocketRight(tile.gridX, tile.gridY) && bitmapMap.getBitmap(5, 2, context) != null) {
                clearCorners(tileCanvas, towerRect, false, false, false, true);
                tileCanvas.save();
                tileCanvas.rotate(90, tileCanvas.getWidth() / 2, tileCanvas.getHeight() / 2);
                tileCanvas.drawBitmap(bitmapMap.getBitmap(5, 2, context), null, new RectF(0, 0, tileCanvas.getWidth(), tileCanvas.getHeight()), paint);
                tileCanvas.restore();
            }

            if (board.isDeadEndUpOpen(tile.gridX, tile.gridY) && bitmapMap.getBitmap(5, 3, context) != null) {
                // Kind 5 variant 3 overlays cut two adjacent corners, the pair turning with the
                // rotation.
                clearCorners(tileCanvas, towerRect, true, true, false, false);
                tileCanvas.save();
                tileCanvas.rotate(0, tileCanvas.getWidth() / 2, tileCanvas.getHeight() / 2);
                tileCanvas.drawBitmap(bitmapMap.getBitmap(5, 3, context), null, new RectF(0, 0, tileCanvas.getWidth(), tileCanvas.getHeight()), paint);
                tileCanvas.restore();
            }

            if (board.isDeadEndRight(tile.gridX, tile.gridY) && bitmapMap.getBitmap(5, 3, context) != null) {
                clearCorners(tileCanvas, towerRect, false, true, true, false);
                tileCanvas.save();
                tileCanvas.rotate(270, tileCanvas.getWidth() / 2, tileCanvas.getHeight() / 2);
                tileCanvas.drawBitmap(bitmapMap.getBitmap(5, 3, context), null, new RectF(0, 0, tileCanvas.getWidth(), tileCanvas.getHeight()), paint);
                tileCanvas.restore();
            }

            if (board.isDeadEndDown(tile.gridX, tile.gridY) && bitmapMap.getBitmap(5, 3, context) != null) {
                clearCorners(tileCanvas, towerRect, false, false, true, true);
                tileCanvas.save();
                tileCanvas.rotate(180, tileCanvas.getWidth() / 2, tileCanvas.getHeight() / 2);
                tileCanvas.drawBitmap(bitmapMap.getBitmap(5, 3, context), null, new RectF(0, 0, tileCanvas.getWidth(), tileCanvas.getHeight()), paint);
                tileCanvas.restore();
            }

            if (board.isDeadEndLeft(tile.gridX, tile.gridY) && bitmapMap.getBitmap(5, 3, context) != null) {
                clearCorners(tileCanvas, towerRect, true, false, false, true);
                tileCanvas.save();
                tileCanvas.rotate(90, tileCanvas.getWidth() / 2, tileCanvas.getHeight() / 2);
                tileCanvas.drawBitmap(bitmapMap.getBitmap(5, 3, context), null, new RectF(0, 0, tileCanvas.getWidth(), tileCanvas.getHeight()), paint);
                tileCanvas.restore();
            }

            if (board.isIsolated(tile.gridX, tile.gridY) && bitmapMap.getBitmap(5, 4, context) != null) {
                // All four corners are cut and the image is drawn unrotated.
                clearCorners(tileCanvas, towerRect, true, true, true, true);
                tileCanvas.drawBitmap(bitmapMap.getBitmap(5, 4, context), null, new RectF(0, 0, tileCanvas.getWidth(), tileCanvas.getHeight()), paint);
            }

            // Kind 6 overlays use variant -1 at four rotations and cut no corners.
            if (board.isCornerBelowRight(tile.gridX, tile.gridY) && bitmapMap.getBitmap(6, -1, context) != null) {
                tileCanvas.save();
                tileCanvas.rotate(0, tileCanvas.getWidth() / 2, tileCanvas.getHeight() / 2);
                tileCanvas.drawBitmap(bitmapMap.getBitmap(6, -1, context), null, new RectF(0, 0, tileCanvas.getWidth(), tileCanvas.getHeight()), paint);
                tileCanvas.restore();
            }

            if (board.isCornerAboveLeft(tile.gridX, tile.gridY) && bitmapMap.getBitmap(6, -1, context) != null) {
                tileCanvas.save();
                tileCanvas.rotate(270, tileCanvas.getWidth() / 2, tileCanvas.getHeight() / 2);
                tileCanvas.drawBitmap(bitmapMap.getBitmap(6, -1, context), null, new RectF(0, 0, tileCanvas.getWidth(), tileCanvas.getHeight()), paint);
                tileCanvas.restore();
            }

            if (board.isCornerAboveRight(tile.gridX, tile.gridY) && bitmapMap.getBitmap(6, -1, context) != null) {
                tileCanvas.save();
                tileCanvas.rotate(180, tileCanvas.getWidth() / 2, tileCanvas.getHeight() / 2);
                tileCanvas.drawBitmap(bitmapMap.getBitmap(6, -1, context), null, new RectF(0, 0, tileCanvas.getWidth(), tileCanvas.getHeight()), paint);
                tileCanvas.restore();
            }

            if (board.isCornerBelowLeft(tile.gridX, tile.gridY) && bitmapMap.getBitmap(6, -1, context) != null) {
                tileCanvas.save();
                tileCanvas.rotate(90, tileCanvas.getWidth() / 2, tileCanvas.getHeight() / 2);
                tileCanvas.drawBitmap(bitmapMap.getBitmap(6, -1, context), null, new RectF(0, 0, tileCanvas.getWidth(), tileCanvas.getHeight()), paint);
                tileCanvas.restore();
            }


            // The finished scratch tile is scaled from 64 x 64 into the cell rectangle.
            tempCanvas.drawBitmap(tileBitmap, null, towerRect, paint);
        }


        return true;
    }

    /**
     * Joins are drawn only for columns -1 to 12 and rows -1 to 8. Tiles outside that range, or
     * drawn before the scratch bitmap exists, return true so they never ask for a rebuild; a join
     * image that could not be loaded returns false.
     */
    private boolean drawTileIfValid(Canvas tempCanvas, GameItem tile, RectF towerRect, BitmapMap bitmapMap, Context context) {
        // only tiles on the 12 x 8 board or directly beside it get joins drawn
        if (tile.gridX > GameView.W || tile.gridX < -1 || tile.gridY > GameView.H || tile.gridY < -1)
            return true;
        if (tileBitmap == null)
            return true;

        // The joins are drawn over what drawTile already placed in the same cell.
        return drawTileEdges(tempCanvas, tile, towerRect, bitmapMap, context);
    }

    /**
     * Wipes the scratch bitmap, draws one kind-7 join per direction, then lays the result over the
     * cell. Each board join method is called with true and its result compared with 0, then again
     * with false to pick the image. Returns false if any needed image is missing, which leads
     * drawBoard to markDirty and a rebuild on the next draw.
     */
    private boolean drawTileEdges(Canvas tempCanvas, GameItem tile, RectF towerRect, BitmapMap bitmapMap, Context context) {
        boolean complete = true;
        // Without this wipe the base tile left by drawTile would be drawn a second time.
        tileBitmap.eraseColor(Color.TRANSPARENT);

        if (board.takeRightJoin(tile.gridX, tile.gridY, true) >= 0) {
            tileCanvas.save();
            // Right uses 0 degrees; down, left and up below use 270, 180 and 90.
            tileCanvas.rotate(0, tileCanvas.getWidth() / 2, tileCanvas.getHeight() / 2);
            if (bitmapMap.getBitmap(7, board.takeRightJoin(tile.gridX, tile.gridY, false), context) != null)
                tileCanvas.drawBitmap(bitmapMap.getBitmap(7, board.takeRightJoin(tile.gridX, tile.gridY, false), context), null, tileRect, paint);
            else
                complete = false;
            tileCanvas.restore();
        }
        if (board.takeDownJoin(tile.gridX, tile.gridY, true) >= 0) {
            tileCanvas.save();
            tileCanvas.rotate(270, tileCanvas.getWidth() / 2, tileCanvas.getHeight() / 2);
            if (bitmapMap.getBitmap(7, board.takeDownJoin(tile.gridX, tile.gridY, false), context) != null)
                tileCanvas.drawBitmap(bitmapMap.getBitmap(7, board.takeDownJoin(tile.gridX, tile.gridY, false), context), null, tileRect, paint);
            else
                complete = false;
            tileCanvas.restore();
        }
        if (board.takeLeftJoin(tile.gridX, tile.gridY, true) >= 0) {
            tileCanvas.save();
            tileCanvas.rotate(180, tileCanvas.getWidth() / 2, tileCanvas.getHeight() / 2);
            if (bitmapMap.getBitmap(7, board.takeLeftJoin(tile.gridX, tile.gridY, false), context) != null)
                tileCanvas.drawBitmap(bitmapMap.getBitmap(7, board.takeLeftJoin(tile.gridX, tile.gridY, false), context), null, tileRect, paint);
            else
                complete = false;
            tileCanvas.restore();
        }
        if (board.takeUpJoin(tile.gridX, tile.gridY, true) >= 0) {
            tileCanvas.save();
            tileCanvas.rotate(90, tileCanvas.getWidth() / 2, tileCanvas.getHeight() / 2);
            if (bitmapMap.getBitmap(7, board.takeUpJoin(tile.gridX, tile.gridY, false), context) != null)
                tileCanvas.drawBitmap(bitmapMap.getBitmap(7, board.takeUpJoin(tile.gridX, tile.gridY, false), context), null, tileRect, paint);
            else
                complete = false;
            tileCanvas.restore();
        }
        //draw edges
        tempCanvas.drawBitmap(tileBitmap, null, towerRect, paint);

        return complete;
    }

    /**
     * Each flag erases a square 10% of the canvas per side: right the top-right corner, up the
     * top-left, left the bottom-left, down the bottom-right. On the 64 px scratch that is 6.4 px,
     * e.g. right covers x 57.6 to 64 and y 0 to 6.4.
     */
    private void clearCorners(Canvas targetCanvas, RectF targetSize, boolean right, boolean up, boolean left, boolean down) {
        if (clearPaint == null) {
            clearPaint = new Paint();
            clearPaint.setColor(Color.TRANSPARENT);
            // CLEAR mode writes transparent pixels whatever the paint colour, so the corner
            // becomes see-through, not painted.
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            clearPaint.setStyle(Paint.Style.FILL);
        }
        if (right)
            targetCanvas.drawRect(targetCanvas.getWidth() * 0.9f, 0, targetCanvas.getWidth(), targetCanvas.getHeight() * 0.1f, clearPaint);
        if (up)
            targetCanvas.drawRect(0, 0, targetCanvas.getWidth() * 0.1f, targetCanvas.getHeight() * 0.1f, clearPaint);
        if (left)
            targetCanvas.drawRect(0, targetCanvas.getHeight() * 0.9f, targetCanvas.getWidth() * 0.1f, targetCanvas.getHeight(), clearPaint);
        if (down)
            targetCanvas.drawRect(targetCanvas.getWidth() * 0.9f, targetCanvas.getHeight() * 0.9f, targetCanvas.getWidth(), targetCanvas.getHeight(), clearPaint);

    }

    /**
     * On a 1024 x 512 texture: cell width is (int)(1024 / 12.8) = 80 and cell height is (int)(512
     * / 8.8) = 58. A live bitmap of another size, such as the half-size fallback, gives the layout
     * for its own size.
     */
    public void updateLayout() {
        // A recycled bitmap counts as absent, so the default texture size is used.
        int width = bitmap != null && !bitmap.isRecycled() ? bitmap.getWidth() : textureWidth;
        int height = bitmap != null && !bitmap.isRecycled() ? bitmap.getHeight() : textureHeight;
        // 12 x 8 cells with a margin around them
        BoardRenderer.cellSize.x = (int) (width / 12.8f);
        BoardRenderer.cellSize.y = (int) (height / 8.8f);

        // The leftover beyond the grid is split in two; if GameView.W is 12, 1024 - 80 * 12 = 64
        // gives offsetX 32, and if GameView.H is 8, 512 - 58 * 8 = 48 gives offsetY 24.
        offsetX = ((int) (width - BoardRenderer.cellSize.x * GameView.W)) / 2;
        offsetY = ((int) (height - BoardRenderer.cellSize.y * GameView.H)) / 2;

    }

    /**
     * Paints the board, replaces the GL texture with it and frees the bitmap. It needs the current
     * GL context, and returns the textureIds field itself.
     */
    public int[] loadTexture(GL10 gl, Context context, BitmapMap pBitmapMap) {
        drawBoard(context, pBitmapMap);

        // Stored after painting, so draw can rebuild only once an outside caller has made this
        // call.
        this.context = context;
        this.bitmapMap = pBitmapMap;

        // Each call generates a new texture name; the one from the previous build is deleted.
        if (textureIds[0] != 0)
            gl.glDeleteTextures(1, textureIds, 0);
        gl.glGenTextures(1, textureIds, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
        // If no bitmap could be made, the new texture name is bound with no image.
        if (bitmap != null)
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);

        // Only level 0 is uploaded, so both filters use GL_LINEAR, which needs no mipmaps.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
                GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
                GL10.GL_LINEAR);

        // The pixels now live in GL; recycling frees the Java copy and makes the next drawBoard
        // allocate a new bitmap.
        bitmap.recycle();
        return textureIds;
    }

    /**
     * Rebuilds the texture when needed, then draws the quad. An exception during a rebuild keeps
     * needsRebuild set, so it is retried on the next frame. A build that called markDirty also
     * leaves the flag set, so that frame is skipped and the next call builds again.
     */
    public void draw(GL10 gl) {
        if (needsRebuild) {
            if (context != null && bitmapMap != null) {
                try {
                      loadTexture(gl, context, bitmapMap);
                } catch (Exception e) {
                    needsRebuild = true;
                }
            }
        }
        if (needsRebuild)
            return;
        // Two floats per vertex, tightly packed (stride 0).
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        // Per-vertex colors.
        gl.glColorPointer(4, GL10.GL_UNSIGNED_BYTE, 0, colorBuffer);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        // Source-alpha blending lets transparent parts of the board texture show what is behind
        // the quad.
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        // Bind the board texture.
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
        // Point to our texture coordinate buffer.
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
        // Enable the texture state.
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        // Draw the quad as a triangle fan based on the Index Buffer information.
        gl.glDrawElements(GL10.GL_TRIANGLE_FAN, indices.length, GL10.GL_UNSIGNED_BYTE, indexBuffer);

        // Disable the client state modes that were necessary for this quad.
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        // GL_TEXTURE_2D and GL_BLEND stay enabled after this returns.
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    }

    /**
     * Also resets the board's visit flags, then asks draw for a rebuild on its next call.
     */
    public void markDirty() {
        board.resetVisitFlags();
        needsRebuild = true;
    }

    /**
     * Resizes the quad in place: x of vertices 1 and 3, y of vertices 2 and 3. setSize(800, 480)
     * gives corners (0,0), (800,0), (0,480), (800,480), and the texture stretches to fill it.
     */
    public void setSize(int width, int height) {
        quadVertices[2] = width;
        quadVertices[6] = width;
        quadVertices[5] = height;
        quadVertices[7] = height;
        // Writes all eight floats from the buffer's current position, which earlier rewinds leave
        // at 0, then rewinds again for GL.
        vertexBuffer.put(quadVertices);
        vertexBuffer.position(0);
    }
}
