package charisma;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class MockRequestDispatcher implements RequestDispatcher{
    private final String path;
    public MockRequestDispatcher(String path){
       this.path=path;
    }
    /**
     * forward refuses a response that is already committed and otherwise only records the path
     * through setForwardedUrl. Only MockHttpServletResponse is accepted.
     */
    public void forward(ServletRequest servletRequest,ServletResponse response){
      if(response.isCommitted()){
        throw new IllegalStateException("Cannot perform forward - response is already committed");
      }   	
      if(!(response instanceof MockHttpServletResponse))
      {
        throw new IllegalArgumentException("MockRequestDispatcher requires MockHttpServletResponse");	  
      }
      ((MockHttpServletResponse)response).setForwardedUrl(path);	  
    }
    
    /**
     * Unlike forward, include does not check whether the response is committed. It only records
     * the path through addIncludedUrl.
     */
    public void include(ServletRequest servletRequest,ServletResponse response){
      if(!(response instanceof MockHttpServletResponse))
      {
        throw new IllegalArgumentException("MockRequestDispatcher requires MockHttpServletResponse");	  
      }
      ((MockHttpServletResponse)response).addIncludedUrl(path);	  
    }
}
