/*
 * Batches textured quads into one float array and draws them with a single indexed triangle call.
 * Each sprite adds four vertices of x, y, u, v, and a fixed index list built in the constructor
 * turns each group of four into two triangles. Calls go begin, which binds the texture and rewinds
 * the counters, then any number of addRect or addRotatedRect, then flush, which uploads and draws
 * only when something was added since the last flush.
 */
package com.blogspot.lanverio.tictactoe;

import android.opengl.GLES20;

public class SpriteBatch {
    int vertexOffset;
    /**
     * Set by each add and cleared by flush, so a second flush with no new sprites draws nothing.
     */
    private boolean dirty = false;
    /**
     * Sixteen floats per sprite, sized for exactly maxSprites sprites between begin calls.
     */
    final float[] vertices;
    final VertexBuffer mesh;
    int spriteCount;

    public SpriteBatch(GlContext context, int maxSprites) {
        vertices = new float[maxSprites * 4 * 4];
        mesh = new VertexBuffer(context,
                maxSprites * 4, maxSprites * 6,
                false, true);
        vertexOffset = 0;

        spriteCount = 0;
        short[] indices = new short[maxSprites * 6];
        int len = indices.length;
        short j = 0;
        // Sprite n uses vertices 4n to 4n+3 as triangles (0,1,2) and (2,3,0); for the second
        // sprite, i = 6 and j = 4 give 4, 5, 6, 6, 7, 4.
        for (int i = 0; i < len; i += 6, j += 4) {
            indices[i + 0] = (short) (j + 0);
            indices[i + 1] = (short) (j + 1);
            indices[i + 2] = (short) (j + 2);
            indices[i + 3] = (short) (j + 2);
            indices[i + 4] = (short) (j + 3);
            indices[i + 5] = (short) (j + 0);
        }
        mesh.setIndices(indices, 0, indices.length);
    }

    public void flush() {
        if (!dirty) {
            return;
        }
        // vertexOffset counts floats, not vertices. flush leaves vertexOffset and spriteCount as
        // they are, so sprites added after a flush are drawn again with the earlier ones unless
        // begin runs first.
        mesh.setVertices(vertices, 0, vertexOffset);
        mesh.bind();
        mesh.draw(GLES20.GL_TRIANGLES, 0, spriteCount * 6);
        mesh.unbind();
        dirty = false;
    }

    public void addRotatedRect(float cx, float cy, float width, float height, float angle, CellRect region) {
        float halfWidth = width / 2;
        float halfHeight = height / 2;

        // angle is in degrees; each corner offset (plus or minus halfWidth, plus or minus
        // halfHeight) is rotated about the center, e.g. at 90 degrees corner 1 lands at (cx -
        // halfHeight, cy - halfWidth).
        double radians = Vector2.DEG_TO_RAD * angle;
        float cos = (float) Math.cos(radians);
        float sin = (float) Math.sin(radians);

        float x1 = -halfWidth * cos - halfHeight * sin + cx;
        float y1 = -halfWidth * sin + halfHeight * cos + cy;
        float x2 = halfWidth * cos - halfHeight * sin + cx;
        float y2 = halfWidth * sin + halfHeight * cos + cy;
        float x3 = -halfWidth * cos - (-halfHeight) * sin + cx;
        float y3 = (-halfWidth) * sin + (-halfHeight) * cos + cy;
        float x4 = halfWidth * cos - (-halfHeight) * sin + cx;
        float y4 = halfWidth * sin + (-halfHeight) * cos + cy;

        // Written bottom-left, bottom-right, top-right, top-left, the order the index list
        // expects, with region.bottom as v on the lower edge.
        vertices[vertexOffset++] = x3;
        vertices[vertexOffset++] = y3;
        vertices[vertexOffset++] = region.left;
        vertices[vertexOffset++] = region.bottom;

        vertices[vertexOffset++] = x4;
        vertices[vertexOffset++] = y4;
        vertices[vertexOffset++] = region.right;
        vertices[vertexOffset++] = region.bottom;

        vertices[vertexOffset++] = x2;
        vertices[vertexOffset++] = y2;
        vertices[vertexOffset++] = region.right;
        vertices[vertexOffset++] = region.top;

        vertices[vertexOffset++] = x1;
        vertices[vertexOffset++] = y1;
        vertices[vertexOffset++] = region.left;
        vertices[vertexOffset++] = region.top;

        ++spriteCount;

        dirty = true;
    }

    public void addRect(float cx, float cy, float width, float height, CellRect region) {
        float halfWidth = width / 2;
        float halfHeight = height / 2;
        float x1 = cx - halfWidth;
        float y1 = cy - halfHeight;
        float x2 = cx + halfWidth;
        float y2 = cy + halfHeight;

        // Same corner order and texture mapping as addRotatedRect, without the trigonometry.
        vertices[vertexOffset++] = x1;
        vertices[vertexOffset++] = y1;
        vertices[vertexOffset++] = region.left;
        vertices[vertexOffset++] = region.bottom;

        vertices[vertexOffset++] = x2;
        vertices[vertexOffset++] = y1;
        vertices[vertexOffset++] = region.right;
        vertices[vertexOffset++] = region.bottom;

        vertices[vertexOffset++] = x2;
        vertices[vertexOffset++] = y2;
        vertices[vertexOffset++] = region.right;
        vertices[vertexOffset++] = region.top;

        vertices[vertexOffset++] = x1;
        vertices[vertexOffset++] = y2;
        vertices[vertexOffset++] = region.left;
        vertices[vertexOffset++] = region.top;

        ++spriteCount;

        dirty = true;
    }

    public void begin(Texture texture) {
        texture.bind();
        // Rewinding both counters starts a new batch whose sprites overwrite the previous
        // vertices.
        spriteCount = 0;
        vertexOffset = 0;
    }
}
