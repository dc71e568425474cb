package unnamed;

import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;

public class MeshPart extends Node
{
    /**
     * vertexCapacity counts position slots, each three ints, and numPrimitives starts at a third of
     * them. For example, vertexCapacity = 30 gives 90 position ints and numPrimitives 10.
     */
    public MeshPart(int vertexCapacity)
    {
        flags = 0x3000010;
        maxVertices = vertexCapacity;
        numPrimitives = maxVertices / 3;
        positionData = new int[maxVertices * 3];
        originY = 0;
        originX = 0;
    }

    /**
     * Copies vertexCount vertices into the slots starting at vertex firstVertex. vertexCoords needs
     * at least 3*vertexCount ints, and firstVertex + vertexCount must not exceed maxVertices.
     */
    public final void setPositions(int vertexCoords[], int firstVertex, int vertexCount)
    {
        System.arraycopy(vertexCoords, 0, positionData, firstVertex * 3, vertexCount * 3);
    }

    /**
     * UV coordinates and face colours exclude each other. Setting UVs sets 0x3000 and clears
     * 0x800, and passing null only clears 0x3000 while keeping textureData.
     */
    public final void setUvCoords(int textureCoords[], int firstVertex, int vertexCount)
    {
        if(textureCoords == null)
        {
            flags &= 0xffffcfff;
            return;
        }
        if(textureData == null)
            textureData = new int[maxVertices * 2];
        System.arraycopy(textureCoords, 0, textureData, firstVertex * 2, vertexCount * 2);
        flags |= 0x3000;
        flags &= 0xfffff7ff;
    }

    /**
     * One colour per triangle, so firstColor and colorCount count colours, not vertices. Setting
     * colours sets 0x800 and clears 0x3000, and passing null only clears 0x800.
     */
    public final void setFaceColors(int colors[], int firstColor, int colorCount)
    {
        if(colors == null)
        {
            flags &= 0xfffff7ff;
            return;
        }
        if(colorData == null)
            colorData = new int[maxVertices / 3];
        System.arraycopy(colors, 0, colorData, firstColor, colorCount);
        flags |= 0x800;
        flags &= 0xffffcfff;
    }

    /**
     * All arrays stay null until set or the setters fill them.
     */
    public MeshPart()
    {
    }

    /**
     * The arrays are stored by reference, not copied, and flags is taken exactly as given.
     */
    public final void set(TextureSlot slot, int x, int y, int command, int numPrimitives, int vertexCoords[], int normals[], int textureCoords[], int colors[])
    {
        textureSlot = slot;
        originX = x;
        originY = y;
        flags = command;
        this.numPrimitives = numPrimitives;
        positionData = vertexCoords;
        normalData = normals;
        textureData = textureCoords;
        colorData = colors;
    }

    public final void setTexture(TextureSlot slot)
    {
        textureSlot = slot;
    }

    public final void renderChildren(Graphics3D g3d, FigureLayout modelTransform)
    {
        if(!visible)
        {
            return;
        } else
        {
            // Absent arrays are passed as the one-element indexArray. The effect falls back from
            // this part's own effect to the slot's effect, then to the shared effect3D.
            g3d.renderPrimitives(textureSlot != null ? textureSlot.texture : null, originX, originY, modelTransform, effect != null ? effect : textureSlot != null ? textureSlot.effect : effect3D, flags, numPrimitives, positionData, normalData != null ? normalData : indexArray, textureData != null ? textureData : indexArray, colorData != null ? colorData : indexArray);
            return;
        }
    }

    public static final int indexArray[] = {
        0
    };
    public static final Effect3D effect3D = new Effect3D();
    public TextureSlot textureSlot;
    public int originX;
    public int originY;
    public int flags;
    public int numPrimitives;
    public int positionData[];
    public int normalData[];
    public int textureData[];
    public int colorData[];
    public Effect3D effect;
    public int maxVertices;

}
