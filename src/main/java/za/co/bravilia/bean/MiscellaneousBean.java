/*
 * Holds a single string value with a getter and setter; it is null until set.
 */
package za.co.bravilia.bean;

public class MiscellaneousBean 
{
	private String uTubeVideoId;

	public String getuTubeVideoId() 
	{
		return uTubeVideoId;
	}

	public void setuTubeVideoId(String uTubeVideoId) 
	{
		this.uTubeVideoId = uTubeVideoId;
	}
}
