/*
 * Holds vertex data for OpenGL ES 1.0 client arrays in direct, native-order NIO buffers, with an
 * optional buffer of 16-bit indices. Each vertex is interleaved as x, y, then r, g, b, a if
 * hasColor, then u, v if hasTexture. Callers load data with setVertices and setIndices, call bind
 * to point GL at it, issue draw calls, and finish with unbind.
 */
package com.blogspot.lanverio.tictactoe;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

//--------------------------------------------------------------------------------------------------

public class VertexBuffer {
    final GlContext surface;
    final boolean hasColor;
    final boolean hasTexture;
    final int stride;
    final FloatBuffer vertices;
    final ShortBuffer indices;

    public VertexBuffer(GlContext glContext, int maxVertices, int maxIndices, boolean hasColor, boolean hasTextCoords) {
        this.surface = glContext;
        this.hasColor = hasColor;
        this.hasTexture = hasTextCoords;
        // Stride in bytes: two position floats, plus four color floats and two texture floats when
        // present, at 4 bytes each. Color and texture together give 32; texture alone gives 16.
        this.stride = ((hasColor?4:0) + 2 + (hasTextCoords?2:0)) * 4;

        // The GL10 pointer calls read from direct buffers in native byte order. The samples passed
        // to setVertices count floats, not vertices.
        ByteBuffer buffer = ByteBuffer.allocateDirect(maxVertices * stride); // буфер вершин
        buffer.order(ByteOrder.nativeOrder());
        this.vertices = buffer.asFloatBuffer();

        // если задано максимальное число индексов, то и создать буфер индексов
        if (maxIndices > 0) {
            // Short.SIZE is 16 bits, so each index takes 2 bytes; for example, 600 indices need
            // 1200 bytes.
            buffer = ByteBuffer.allocateDirect(maxIndices * Short.SIZE / 8);
            buffer.order(ByteOrder.nativeOrder());
            this.indices = buffer.asShortBuffer();
        } else
            this.indices = null;
    }

    // Связывает буфер вершин с OpenGL. Через указатели
    public void bind() {
        GL10 gl = surface.getGl();

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

        // Each pointer call starts at the buffer's current position, so the position is moved to
        // the float offset of that attribute: 0 for x and y, 2 for color, and 6 or 2 for texture
        // coordinates.
        vertices.position(0);
        gl.glVertexPointer(2, GL10.GL_FLOAT, stride, vertices);

        if (hasColor) {
            gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
            vertices.position(2);
            gl.glColorPointer(4, GL10.GL_FLOAT, stride, vertices);
        }

        if (hasTexture) {
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            vertices.position(hasColor ? 6 : 2);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, stride, vertices);
        }
    }

    // Вызывает команду рисования GL
    public void draw(int primitiveType, int offset, int numVertices) {
        GL10 gl = surface.getGl();

        // With indices, offset is the starting slot in the index buffer and numVertices is the
        // number of indices read. Without them, offset is the first vertex and numVertices is the
        // vertex count.
        if (indices != null) {
            indices.position(offset);
            gl.glDrawElements(primitiveType, numVertices, GL10.GL_UNSIGNED_SHORT, indices);
        } else
            gl.glDrawArrays(primitiveType, offset, numVertices);
    }

    // Загружает вершины в буфер
    public void setVertices(float[] samples, int offset, int length) {
        // flip sets the limit to the floats just written, and the data always starts at 0. Writing
        // more floats than the capacity makes put throw BufferOverflowException.
        vertices.clear();
        vertices.put(samples, offset, length);
        vertices.flip();
    }

    // Загружает индексы в буфер
    public void setIndices(short[] samples, int offset, int length) {
        // Usable only when maxIndices was positive, since indices is null otherwise.
        indices.clear();
        indices.put(samples, offset, length);
        indices.flip();
    }

    public void unbind() {
        GL10 gl = surface.getGl();

        // Disables only the color and texture arrays that bind may have enabled; the vertex array
        // stays enabled.
        if (hasTexture)
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        if (hasColor)
            gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
    }
}

//--------------------------------------------------------------------------------------------------
