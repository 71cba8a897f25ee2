package httpmethods;

import org.apache.http.client.methods.HttpGet;

public class GetRequest extends HttpGet {
	public GetRequest(String uri){
		super(uri);
	}
}
