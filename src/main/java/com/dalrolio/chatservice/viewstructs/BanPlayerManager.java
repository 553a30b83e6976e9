/*
 * Keeps one shared, lazily created list of name strings: addBanPlayer appends a name only when
 * isInBanList finds no equal entry, removeBanPlayer deletes matching entries by index, and the
 * public list can also be read or changed directly.
 */
package com.dalrolio.chatservice.viewstructs;

import java.util.ArrayList;

public class BanPlayerManager {
	private static BanPlayerManager instance;

    private BanPlayerManager(){}

    public static BanPlayerManager getInstance(){
        if(instance == null){
            instance = new BanPlayerManager();
        }
        return instance;
    }

    public ArrayList<String> banNameList = new ArrayList<String>();

	public void addBanPlayer(String name) {
		if (!isInBanList(name)) {
			banNameList.add(name);
		}
	}

	public void removeBanPlayer(String name) {
		for (int i = 0; i < banNameList.size(); i++) {
			String n = banNameList.get(i);
			if (n.equals(name)) {
				banNameList.remove(i);
			}
		}
	}

	/**
	 * Linear scan with String.equals, so a match must be exact, including letter case.
	 */
	public boolean isInBanList(String name) {
		for (int i = 0; i < banNameList.size(); i++) {
			String n = banNameList.get(i);
			if (n.equals(name)) {
				return true;
			}
		}
		return false;
	}
}
