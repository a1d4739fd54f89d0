/*
 * Holds a request's name, URL, type, content and tag as public mutable fields, with defaults of
 * empty strings, type 2 and tag "aa".
 */
package com.dalnelor.maingame.utilnet;

public class ApiClient {
    public String name="";
    public String url="";
    public String content="";
    public String tag="aa";
    public int type=2;
    public ApiClient() {
    }
    public ApiClient(String name,String url,int type,String content,String tag){
        this.name=name;
        this.url=url;
        this.type=type;
        this.content=content;
        this.tag=tag;
    }

}
