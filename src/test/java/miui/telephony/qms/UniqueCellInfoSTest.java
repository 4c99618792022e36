/*
 * Checks that a cell info object survives a round trip through an Android Parcel, written by
 * writeToParcel and rebuilt by its CREATOR, with its band, frequency and PCI intact. Robolectric
 * supplies the Parcel on the JVM.
 */
package miui.telephony.qms;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UniqueCellInfoSTest {

    /** A cell's band crosses a parcel with the rest of its identity. */
    @Test
    public void theBandCrossesAParcel() {
        UniqueCellInfoS cell = new UniqueCellInfoS(new PlmnIdS(), 12345L, 1850, (short) 7);
        cell.band = 41;
        Parcel parcel = Parcel.obtain();
        try {
            cell.writeToParcel(parcel, 0);
            // The read must start from the beginning of the written data, so the position is reset
            // to 0 before createFromParcel reads it back.
            parcel.setDataPosition(0);
            UniqueCellInfoS read = UniqueCellInfoS.CREATOR.createFromParcel(parcel);
            assertEquals(41, read.band);
            assertEquals(1850, read.freq);
            assertEquals(7, read.pci);
        } finally {
            parcel.recycle();
        }
    }
}
