/*
 * Plain record of sender, receiver and gift fields. ridx, rname and rhead copy AVConfig's static
 * values when each object is built, so later changes to AVConfig do not reach existing objects.
 */
package happy.entity;

public class TopJsInfo {
	public int uidx = 0;
	public int toidx = 0;
	public String uname = "";
	public String uhead = "";
	public String touname = "";
	public String touhead = "";
	public long time = 0;
	public int zbidx = 0;//主播索引
	
	public int tp = 0;
	public String giftname = "";
	public int giftnum = 0;
	public int giftTotalPrice = 0;
	public int ridx = AVConfig.peerid;
	public String rname = AVConfig.NikeName;
	public String rhead = AVConfig.peerHeadImg;

}
