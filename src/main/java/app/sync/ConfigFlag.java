/*
 * Exposes thirty fixed flag readers through the ValueSupplier interface: each shared instance
 * carries an index, and get() switches on it to read one value from a holder class. Every branch
 * first calls get() on a companion holder's b field, then calls a() on a specific field and
 * converts the result. Long-typed branches return either the boxed Long or, for kinds 2, 3, 6, 15,
 * 23 and 28, a narrowed int, and the other branches return a String or Boolean. Callers must
 * therefore know the return type of the instance they use, since get() is typed as Object.
 */
package app.sync;

import com.google.android.gms.internal.measurement.A3_2;
import com.google.android.gms.internal.measurement.C3_2;
import com.google.android.gms.internal.measurement.C4_2;
import com.google.android.gms.internal.measurement.D4_2;
import com.google.android.gms.internal.measurement.N3;
import com.google.android.gms.internal.measurement.P3_2;
import com.google.android.gms.internal.measurement.T3_2;
import com.google.android.gms.internal.measurement.V3_2;
import com.google.android.gms.internal.measurement.Y2_2;
import com.google.android.gms.internal.measurement.Z2_2;
import com.google.android.gms.internal.measurement.c3_2;
import com.google.android.gms.internal.measurement.e3_2;
import com.google.android.gms.internal.measurement.k4_2;
import com.google.android.gms.internal.measurement.m4;
import com.google.android.gms.internal.measurement.o3_2;
import com.google.android.gms.internal.measurement.q3_2;
import com.google.android.gms.internal.measurement.u3_2;
import com.google.android.gms.internal.measurement.w3_2;
import com.google.android.gms.internal.measurement.x4_2;
import com.google.android.gms.internal.measurement.z4_2;

import java.util.List;

/**
 * Instances hold no state besides the final kind, so the shared constants below can be reused by
 * any caller.
 */
public final class ConfigFlag implements ValueSupplier {

    /**
     * Constant names spell out the index passed to the constructor, from 0 up to 29; index 29 has
     * no case label of its own and is served by the default branch.
     */
    public static final ConfigFlag flagZero = new ConfigFlag(0);
    public static final ConfigFlag flagOne = new ConfigFlag(1);
    public static final ConfigFlag flagTwo = new ConfigFlag(2);
    public static final ConfigFlag flagThree = new ConfigFlag(3);
    public static final ConfigFlag flagFour = new ConfigFlag(4);
    public static final ConfigFlag flagFive = new ConfigFlag(5);
    public static final ConfigFlag flagSix = new ConfigFlag(6);
    public static final ConfigFlag flagSeven = new ConfigFlag(7);
    public static final ConfigFlag flagEight = new ConfigFlag(8);
    public static final ConfigFlag flagNine = new ConfigFlag(9);
    public static final ConfigFlag flagTen = new ConfigFlag(10);
    public static final ConfigFlag flagEleven = new ConfigFlag(11);
    public static final ConfigFlag flagTwelve = new ConfigFlag(12);
    public static final ConfigFlag flagThirteen = new ConfigFlag(13);
    public static final ConfigFlag flagFourteen = new ConfigFlag(14);
    public static final ConfigFlag flagFifteen = new ConfigFlag(15);
    public static final ConfigFlag flagSixteen = new ConfigFlag(16);
    public static final ConfigFlag flagSeventeen = new ConfigFlag(17);
    public static final ConfigFlag flagEighteen = new ConfigFlag(18);
    public static final ConfigFlag flagNineteen = new ConfigFlag(19);
    public static final ConfigFlag flagTwenty = new ConfigFlag(20);
    public static final ConfigFlag flagTwentyOne = new ConfigFlag(21);
    public static final ConfigFlag flagTwentyTwo = new ConfigFlag(22);
    public static final ConfigFlag flagTwentyThree = new ConfigFlag(23);
    public static final ConfigFlag flagTwentyFour = new ConfigFlag(24);
    public static final ConfigFlag flagTwentyFive = new ConfigFlag(25);
    public static final ConfigFlag flagTwentySix = new ConfigFlag(26);
    public static final ConfigFlag flagTwentySeven = new ConfigFlag(27);
    public static final ConfigFlag flagTwentyEight = new ConfigFlag(28);
    public static final ConfigFlag flagTwentyNine = new ConfigFlag(29);

    /**
     * Fixed at construction; values 0 to 28 pick a dedicated branch, and every other value,
     * including 29 or a negative number, falls to the default branch.
     */
    public final int kind;

    public ConfigFlag(int kind) {
        this.kind = kind;
    }

    /**
     * The returned runtime type depends on kind: Long for 0, 1 and 4; Integer for 2, 3, 6, 15, 23
     * and 28; String for 5, 7 to 12, 14 and 24; Boolean for 13, 16 to 22, 25 to 27 and the
     * default.
     */
    @Override
    public final Object get() {
        switch (this.kind) {
            case 0: {
                List list = Flags.all;
                // Called before reading a value from the paired holder; its result is discarded,
                // so only the effect of making the call matters here.
                Y2_2.b.get();
                Long value = (Long) Z2_2.d.a();
                // getClass() on a null Long throws NullPointerException, so a missing value fails
                // here rather than reaching the caller.
                value.getClass();
                return value;
            }
            case 1: {
                List list = Flags.all;
                Y2_2.b.get();
                Long value = (Long) Z2_2.B.a();
                value.getClass();
                return value;
            }
            case 2: {
                List list = Flags.all;
                Y2_2.b.get();
                // The Long is unboxed and narrowed with a cast that keeps only the low 32 bits:
                // 4294967297L becomes 1, and 2147483648L becomes -2147483648. A null value throws
                // NullPointerException on unboxing.
                return (int) ((Long) Z2_2.c.a()).longValue();
            }
            case 3: {
                List list = Flags.all;
                Y2_2.b.get();
                return (int) ((Long) Z2_2.o.a()).longValue();
            }
            case 4: {
                List list = Flags.all;
                Y2_2.b.get();
                Long value = (Long) Z2_2.C.a();
                value.getClass();
                return value;
            }
            case 5: {
                List list = Flags.all;
                Y2_2.b.get();
                // String branches cast without a null check, so unlike the Long and Boolean
                // branches, a null value is returned to the caller as is; a non-String value
                // throws ClassCastException.
                return (String) Z2_2.A.a();
            }
            case 6: {
                List list = Flags.all;
                Y2_2.b.get();
                return (int) ((Long) Z2_2.M.a()).longValue();
            }
            case 7: {
                List list = Flags.all;
                Y2_2.b.get();
                return (String) Z2_2.y.a();
            }
            case 8: {
                List list = Flags.all;
                Y2_2.b.get();
                return (String) Z2_2.x.a();
            }
            case 9: {
                List list = Flags.all;
                Y2_2.b.get();
                return (String) Z2_2.U.a();
            }
            case 10: {
                List list = Flags.all;
                Y2_2.b.get();
                return (String) Z2_2.s.a();
            }
            case 11: {
                List list = Flags.all;
                Y2_2.b.get();
                return (String) Z2_2.h.a();
            }
            case 12: {
                List list = Flags.all;
                Y2_2.b.get();
                return (String) Z2_2.f.a();
            }
            case 13: {
                List list = Flags.all;
                // From here on, several branches pair a different holder with its own value class
                // but keep the same order: the b.get() call first, then the value read.
                T3_2.b.get();
                Boolean value = (Boolean) V3_2.a.a();
                value.getClass();
                return value;
            }
            case 14: {
                List list = Flags.all;
                Y2_2.b.get();
                return (String) Z2_2.z.a();
            }
            case 15: {
                List list = Flags.all;
                Y2_2.b.get();
                return (int) ((Long) Z2_2.I.a()).longValue();
            }
            case 16: {
                List list = Flags.all;
                u3_2.b.get();
                Boolean value = (Boolean) w3_2.b.a();
                value.getClass();
                return value;
            }
            case 17: {
                List list = Flags.all;
                u3_2.b.get();
                Boolean value = (Boolean) w3_2.c.a();
                value.getClass();
                return value;
            }
            case 18: {
                List list = Flags.all;
                u3_2.b.get();
                Boolean value = (Boolean) w3_2.a.a();
                value.getClass();
                return value;
            }
            case 19: {
                List list = Flags.all;
                x4_2.b.get();
                Boolean value = (Boolean) z4_2.a.a();
                value.getClass();
                return value;
            }
            case 20: {
                List list = Flags.all;
                N3.b.get();
                Boolean value = (Boolean) P3_2.a.a();
                value.getClass();
                return value;
            }
            case 21: {
                List list = Flags.all;
                A3_2.b.get();
                Boolean value = (Boolean) C3_2.a.a();
                value.getClass();
                return value;
            }
            case 22: {
                List list = Flags.all;
                C4_2.b.get();
                Boolean value = (Boolean) D4_2.a.a();
                value.getClass();
                return value;
            }
            case 23: {
                List list = Flags.all;
                c3_2.b.get();
                // Applies the same 32-bit narrowing as the other int branches to a value from a
                // separate holder pair.
                return (int) ((Long) e3_2.a.a()).longValue();
            }
            case 24: {
                List list = Flags.all;
                Y2_2.b.get();
                return (String) Z2_2.e.a();
            }
            case 25: {
                List list = Flags.all;
                o3_2.b.get();
                Boolean value = (Boolean) q3_2.b.a();
                value.getClass();
                return value;
            }
            case 26: {
                List list = Flags.all;
                o3_2.b.get();
                Boolean value = (Boolean) q3_2.a.a();
                value.getClass();
                return value;
            }
            case 27: {
                List list = Flags.all;
                k4_2.b.get();
                Boolean value = (Boolean) m4.b.a();
                value.getClass();
                return value;
            }
            case 28: {
                List list = Flags.all;
                Y2_2.b.get();
                return (int) ((Long) Z2_2.O.a()).longValue();
            }
            // Catches kind 29 and any unexpected kind, so a ConfigFlag built with an out-of-range
            // index still returns a Boolean rather than failing.
            default: {
                List list = Flags.all;
                k4_2.b.get();
                Boolean value = (Boolean) m4.c.a();
                value.getClass();
                return value;
            }
        }
    }
}
