/*
 * Keeps two shared name lists in one lazily created singleton, a block list and a ban list, and
 * picks between them by the listType code passed to each method. Adding skips names already
 * present in the chosen list, so one name can sit in both lists at once; any listType other than
 * the two constants makes add and remove do nothing and the lookup return false.
 */
package com.dalrolio.chatservice.viewstructs;

import java.util.ArrayList;

public class PlayerManager {
	
	private static PlayerManager instance;

    private PlayerManager(){}

    public static PlayerManager getInstance(){
        if(instance == null){
            instance = new PlayerManager();
        }
        return instance;
    }

    public ArrayList<String> banNameList = new ArrayList<String>();
    public ArrayList<String> blockNameList = new ArrayList<String>();
    /**
     * Only these two values select a list; every method compares listType against them with ==.
     */
    public static final int BLOCK_LIST = 1;
    public static final int BAN_LIST = 2;


    /**
     * Checks membership in the same list first, so repeated adds of one name leave a single entry
     * there.
     */
    public void addManagerPlayer(String name,int listType) {
		if (!isInManagerList(name,listType)) {
            if(listType==BLOCK_LIST){
                blockNameList.add(name);
            }else if(listType==BAN_LIST){
                banNameList.add(name);
            }
		}
	}

	public void removeManagerPlayer(String name,int listType) {
        if(listType==BLOCK_LIST){
            for (int i = 0; i < blockNameList.size(); i++) {
                String n = blockNameList.get(i);
                if (n.equals(name)) {
                    blockNameList.remove(i);
                }
            }
        }else if(listType==BAN_LIST){
            for (int i = 0; i < banNameList.size(); i++) {
                String n = banNameList.get(i);
                if (n.equals(name)) {
                    banNameList.remove(i);
                }
            }
        }
	}

	public boolean isInManagerList(String name,int listType) {
        if(listType==BLOCK_LIST){
            for (int i = 0; i < blockNameList.size(); i++) {
                String n = blockNameList.get(i);
                if (n.equals(name)) {
                    return true;
                }
            }
        }else if(listType==BAN_LIST){
            for (int i = 0; i < banNameList.size(); i++) {
                String n = banNameList.get(i);
                if (n.equals(name)) {
                    return true;
                }
            }
        }
		return false;
	}
}
