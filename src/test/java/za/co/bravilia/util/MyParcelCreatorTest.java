/*
 * Writes two InformationBeans into one Parcel and reads them back through CREATOR in the same
 * order.
 */
package za.co.bravilia.util;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;

import za.co.bravilia.HostTest;
import za.co.bravilia.bean.InformationBean;

/** J26: an InformationBean written to a Parcel is rebuilt by its creator. */
public class MyParcelCreatorTest extends HostTest
{
	@Test
	public void informationComesBackFromParcel()
	{
		Parcel p = Parcel.obtain();
		new InformationBean("Earn R20.00 per sale").writeToParcel(p, 0);
		new InformationBean("second").writeToParcel(p, 0);
		// Reading starts at the current position, so the parcel is rewound to the start first.
		p.setDataPosition(0);
		assertEquals("Earn R20.00 per sale", InformationBean.CREATOR.createFromParcel(p).getInformation());
		// The second read begins where the first one stopped. This shows each bean reads exactly
		// what it wrote.
		assertEquals("second", InformationBean.CREATOR.createFromParcel(p).getInformation());
		p.recycle();
	}
}
