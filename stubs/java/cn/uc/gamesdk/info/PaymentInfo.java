/*
 * Stand-in for the UC game SDK (sign-in and billing): what a payment is for, given to pay().
 */
package cn.uc.gamesdk.info;

public class PaymentInfo {

	private String customInfo;
	private String roleId;
	private String roleName;
	private String grade;
	private String notifyUrl;
	private float amount;

	public void setCustomInfo(String customInfo) {
		this.customInfo = customInfo;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}

	public float getAmount() {
		return amount;
	}
}
