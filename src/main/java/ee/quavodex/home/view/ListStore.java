package ee.quavodex.home.view;

import java.util.ArrayList;

 public interface ListStore {
  public ArrayList<String> getPrimaryList();
  public void setPrimaryList(ArrayList<String> arrayList);

  public ArrayList<String> getSecondaryList();
  public void setSecondaryList(ArrayList<String> arrayList);

 }
