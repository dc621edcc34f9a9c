/*
 * Decodes G.711 companded bytes into signed linear integers through two static methods. Each
 * method writes one int into Outs per input byte, at the same index. The CodecComponent overrides
 * have empty bodies or return null. Both decoders return at once on null Samples; Outs must be
 * non-null and at least as long as Samples.
 */
package Audio.Codec.G711.Decode;

import Audio.Codec.CodecComponent;

/**
 * Software G.711 (A-law / mu-law) decoder component.
 */
public class SoftG711 extends CodecComponent
{
    /**
     * The class name for use in log messages.
     */
    public static final String TAG = "SoftG711";

    @Override
    protected String name()
    {
        return null;
    }

    @Override
    public void useBuffer(Object S)
    {
    }

    @Override
    public Object allocateBuffer(int Size)
    {
        return null;
    }

    @Override
    public void freeBuffer(Object Buffer)
    {
    }

    @Override
    public void emptyThisBuffer(Object S)
    {
    }

    @Override
    public void fillThisBuffer(Object S)
    {
    }

    @Override
    public Object getState()
    {
        return null;
    }

    public static void DecodeAlaw(byte[] Samples, int[] Outs)
    {
        if (Samples == null)
        {
            return;
        }

        int Samplecount = Samples.length;
        int X, IX, IExp, Mant;

        for (int I = 0; I < Samplecount; I += 1)
        {
            X = (int)Samples[I] & 0xFF;
            // Undoes the alternate-bit inversion of A-law bytes; for example, byte 0x00 becomes
            // 0x55.
            X ^= 0x55;

            IX = X & 0x7F;
            IExp = IX >> 4;
            Mant = IX & 0x0F;

            if (IExp > 0)
            {
                Mant += (1 << 4);
            }

            // Trace for byte 0x00: X=0x55, so IExp=5 and Mant=5+16=21. Then 21*16+8=344, which is
            // shifted left by 4 to 5504. Because X is at most 127, the output is -5504.
            Mant = ((Mant << 4) + 0x08);

            if (IExp > 1)
            {
                Mant = Mant << (IExp - 1);
            }

            Outs[I] = (X > 127) ? Mant : -Mant;
        }
    }

    public static void DecodeMulaw(byte[] Samples, int[] Outs)
    {
        if (Samples == null)
        {
            return;
        }

        int Samplecount = Samples.length;
        int X, MU, Seg, UReg, Step, Res;

        for (int I = 0; I < Samplecount; I += 1)
        {
            X = (int)Samples[I] & 0xFF;

            MU = ~X;
            Seg = (MU >> 4) & 0x07;
            UReg = MU & 0x0F;

            // Trace for byte 0x00: the low bits of MU give Seg=7 and UReg=15, so Step=1024 and
            // Res=16384+15360+512-132=32124. That is negated to -32124 because X<128; byte 0xFF
            // yields 0.
            Step = 4 << (Seg + 1);

            Res = 0x80 << Seg;
            Res += Step * UReg;
            Res += (Step / 2);
            Res -= 0x84;

            Outs[I] = (X < 128) ? -Res : Res;
        }
    }
}
