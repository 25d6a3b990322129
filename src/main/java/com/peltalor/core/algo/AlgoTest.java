/*
 * Manual check that loads Spring bean definitions from WithATickObjects.xml in the working
 * directory. It fetches the bean WithATick as an Algo and reads its tags, printing any exception
 * instead of failing.
 */
package com.peltalor.core.algo;

import com.peltalor.api.Algo;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

public class AlgoTest {

    public static void main( String[] args ) throws Exception {
        try {
            Resource res = new FileSystemResource("WithATickObjects.xml");
            BeanFactory factory = new XmlBeanFactory(res);
            Algo withATick = (Algo) factory.getBean("WithATick");
            // The returned list is discarded; the call only shows whether reading the tags throws.
            withATick.getAlgoTags();
        } catch( Exception e1 ) {
            System.out.println("" + e1);
        }
    }

}
