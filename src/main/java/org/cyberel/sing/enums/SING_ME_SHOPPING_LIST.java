/*
 * Describes purchasable items. Each links to the web service that updates its count, a list
 * drawable, a display label and an integer code. BOMB and BOMBS share the same service, drawable
 * and code and differ only in their label.
 */
package org.cyberel.sing.enums;

import org.cyberel.sing.R;

public enum SING_ME_SHOPPING_LIST {

	BOMB(SING_ME_WEB_SERVICES.BOMBS_UPDATE,R.drawable.list_bomb,"BOMB",2),HINT(SING_ME_WEB_SERVICES.HINTS_UPDATE,R.drawable.list_hint,"HINT",3),PASS(SING_ME_WEB_SERVICES.PASS_UPDATE,R.drawable.list_normal_pass,"PASS",0),BOMBS(SING_ME_WEB_SERVICES.BOMBS_UPDATE,R.drawable.list_bomb,"BOMBS",2),GOLDEN_PASS(SING_ME_WEB_SERVICES.GOLDEN_PASS_UPDATE,R.drawable.list_golden_pass,"GOLDEN PASS",1);

	private final SING_ME_WEB_SERVICES singMeWebservice;
	private final int shoppingListDrawableId;
	private final int shoppingListCode;
	private final String shoppingListLiteral;

	/**
	 * The argument order differs from the field order: the literal comes before the code. For
	 * example, HINT gets code 3 and label HINT.
	 */
	private SING_ME_SHOPPING_LIST(SING_ME_WEB_SERVICES singMeWebservice,int shoppingListDrawableId,String shoppingListLiteral,int shoppingListCode) {

		this.singMeWebservice = singMeWebservice;
		this.shoppingListDrawableId = shoppingListDrawableId;
		this.shoppingListCode = shoppingListCode;
		this.shoppingListLiteral = shoppingListLiteral;

	}

	public SING_ME_WEB_SERVICES getSingMeWebservice() {

		return singMeWebservice;

	}

	public int getShoppingListDrawableId() {

		return shoppingListDrawableId;

	}

	public String getShoppingListLiteral() {

		return shoppingListLiteral;

	}
	public int getShoppingListCode() {

		return shoppingListCode;

	}

}
