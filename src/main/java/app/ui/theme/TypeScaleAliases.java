/*
 * Re-exports the base type scale longs of TypeTokens under shorter names, one field per letter
 * plus AA and AB. Two fields, N and Y, copy another field of this class instead of a base token,
 * and no base N or Y token is read.
 */
package app.ui.theme;

/**
 * Aliases of the base scale values declared in {@link TypeTokens}.
 */

public abstract class TypeScaleAliases {
    public static final long typeScaleA = TypeTokens.baseTypeScaleA;
    public static final long typeScaleB = TypeTokens.baseTypeScaleB;
    public static final long typeScaleC = TypeTokens.baseTypeScaleC;
    public static final long typeScaleD = TypeTokens.baseTypeScaleD;
    public static final long typeScaleE = TypeTokens.baseTypeScaleE;
    public static final long typeScaleF = TypeTokens.baseTypeScaleF;
    public static final long typeScaleG = TypeTokens.baseTypeScaleG;
    public static final long typeScaleH = TypeTokens.baseTypeScaleH;
    public static final long typeScaleI = TypeTokens.baseTypeScaleI;
    public static final long typeScaleJ = TypeTokens.baseTypeScaleJ;
    public static final long typeScaleK = TypeTokens.baseTypeScaleK;
    public static final long typeScaleL = TypeTokens.baseTypeScaleL;
    public static final long typeScaleM = TypeTokens.baseTypeScaleM;
    /**
     * Same value as typeScaleG. It must stay below that field, since static fields are initialised
     * top to bottom.
     */
    public static final long typeScaleN = typeScaleG;
    public static final long typeScaleO = TypeTokens.baseTypeScaleO;
    public static final long typeScaleP = TypeTokens.baseTypeScaleP;
    public static final long typeScaleQ = TypeTokens.baseTypeScaleQ;
    public static final long typeScaleR = TypeTokens.baseTypeScaleR;
    public static final long typeScaleS = TypeTokens.baseTypeScaleS;
    public static final long typeScaleT = TypeTokens.baseTypeScaleT;
    public static final long typeScaleU = TypeTokens.baseTypeScaleU;
    public static final long typeScaleV = TypeTokens.baseTypeScaleV;
    public static final long typeScaleW = TypeTokens.baseTypeScaleW;
    public static final long typeScaleX = TypeTokens.baseTypeScaleX;
    /**
     * Same value as typeScaleA, the first field in the class.
     */
    public static final long typeScaleY = typeScaleA;
    public static final long typeScaleZ = TypeTokens.baseTypeScaleZ;
    /**
     * AA and AB continue the sequence after Z, each with its own base token.
     */
    public static final long typeScaleAA = TypeTokens.baseTypeScaleAA;
    public static final long typeScaleAB = TypeTokens.baseTypeScaleAB;
}
