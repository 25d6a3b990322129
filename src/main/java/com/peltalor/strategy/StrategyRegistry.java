/*
 * Loads every strategy definition list named in a classpath index file when constructed, then
 * finds strategies by matching contracts or by strategy code. Each listed XML file is validated
 * against the bundled schema and filed under its exchange name, its aliases and its ISO aliases.
 * Lists whose strategyCreation is "false" go into separate naming maps, which only findStrategies
 * may consult. Both lookups build new DefinedStrategy and CoveredStrategy objects from the chosen
 * list on each call.
 */
package com.peltalor.strategy;

import com.peltalor.strategy.xmlbinding.CoveredStrategyDefinition;
import com.peltalor.strategy.xmlbinding.ObjectFactory;
import com.peltalor.strategy.xmlbinding.StrategyDefinition;
import com.peltalor.strategy.xmlbinding.StrategyDefinitionList;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Unmarshaller;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.apache.log4j.Logger;

public class StrategyRegistry
{
    private static final Logger logger = Logger.getLogger(StrategyRegistry.class);

    public static final String FILE_EXTENSION = ".strategies";

    public static final String SCHEMA = "/com/peltalor/strategy/strategies.xsd";

    public static final String DEFINITIONS_LIST = "/com/peltalor/strategy/definitions.txt";

    /**
     * Creation lists keyed by exchange name and by each alias; a later file overwrites an earlier
     * one for a shared key.
     */
    private Map<String, StrategyDefinitionList> exchangeDefinitions;

    /**
     * Creation lists keyed by ISO alias, consulted when the exchange key misses.
     */
    private Map<String, StrategyDefinitionList> isoDefinitions;

    /**
     * Naming-only lists keyed by exchange and naming-only aliases; matchStrategies never reads
     * them.
     */
    private Map<String, StrategyDefinitionList> namingDefinitions;

    private Map<String, StrategyDefinitionList> namingIsoDefinitions;

    public StrategyRegistry() throws StrategyException
    {
        this.exchangeDefinitions = new HashMap<String, StrategyDefinitionList>();
        this.isoDefinitions = new HashMap<String, StrategyDefinitionList>();
        this.namingDefinitions = new HashMap<String, StrategyDefinitionList>();
        this.namingIsoDefinitions = new HashMap<String, StrategyDefinitionList>();
        
        Unmarshaller unmarshaller = null;
        try
        {
            unmarshaller = createUnmarshaller();
        }
        catch (Exception e)
        {
            // Any failure building the schema or JAXB context is wrapped here, before any
            // definition is read.
            throw new StrategyException("Unable to load schema", e);
        }
        loadDefinitions(unmarshaller);
    }

    private Unmarshaller createUnmarshaller() throws Exception
    {
        URL xsdUrl = StrategyRegistry.class.getResource(SCHEMA);
        SchemaFactory sf = SchemaFactory
                .newInstance("http://www.w3.org/2001/XMLSchema");
        Schema xsd = sf.newSchema(xsdUrl);

        JAXBContext jc = null;
        try
        {
            jc = JAXBContext
                    .newInstance("com.peltalor.strategy.xmlbinding");
        }
        catch (Exception e)
        {
            // fallback to alternate form
        }
        if (jc == null)
        {
            // Reached only when the default lookup threw; this form names the binding package's
            // class loader, and its exceptions propagate to the constructor.
            jc = JAXBContext
                    .newInstance(
                            "com.peltalor.strategy.xmlbinding",
                            ObjectFactory.class
                                    .getClassLoader());
        }

        Unmarshaller unMarshaller = jc.createUnmarshaller();
        // With the schema set, a file that doesn't validate makes unmarshal throw, and
        // loadDefinitions logs and skips that file.
        unMarshaller.setSchema(xsd);
        return unMarshaller;
    }

    @SuppressWarnings("unchecked")
    private void loadDefinitions(Unmarshaller unMarshaller)
            throws StrategyException
    {
        InputStream in = StrategyRegistry.class
                .getResourceAsStream(DEFINITIONS_LIST);
        if (in == null)
        {
            // A missing index is fatal, unlike a missing definition file, which is only logged.
            throw new StrategyException("Cannot load definition list file");
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String fileName = null;
        try
        {
            while ((fileName = reader.readLine()) != null)
            {
                // Each trimmed line is resolved by Class.getResourceAsStream, so a leading slash
                // makes it absolute and otherwise it is relative to this class's package.
                InputStream defsIn = StrategyRegistry.class
                        .getResourceAsStream(fileName.trim());
                if (defsIn == null)
                {
                    logger.error("Unable to load stategy definition file: "
                            + fileName);
                }
                else
                {
                    try
                    {
                        JAXBElement<StrategyDefinitionList> element = (JAXBElement<StrategyDefinitionList>) unMarshaller
                                .unmarshal(defsIn);
                        StrategyDefinitionList list = element.getValue();
                        if (list != null)
                        {
                            // Only the exact string "false" marks a naming-only list; any other
                            // value, including none, makes it a creation list.
                            if (!"false".equals(list.getStrategyCreation()))
                            {
                                exchangeDefinitions
                                        .put(list.getExchange(), list);
                                if (list.getAliases() != null)
                                {
                                    // Aliases are comma-separated and trimmed, so "A, B" adds keys
                                    // A and B.
                                    String[] aliases = list.getAliases().split(
                                            ",");
                                    for (String alias : aliases)
                                    {
                                        exchangeDefinitions.put(alias.trim(),
                                                list);
                                    }
                                }
                                if (list.getIsoAliases() != null)
                                {
                                    String[] isoAliases = list.getIsoAliases()
                                            .split(",");
                                    for (String isoAlias : isoAliases)
                                    {
                                        this.isoDefinitions.put(isoAlias.trim(),
                                                list);
                                    }
                                }
                            }
                            else
                            {
                                this.namingDefinitions.put(list.getExchange(),
                                        list);
                                if (list.getNamingOnlyAliases() != null)
                                {
                                    String[] namingOnlyAliases = list
                                            .getNamingOnlyAliases().split(",");
                                    for (String namingOnlyAlias : namingOnlyAliases)
                                    {
                                        this.namingDefinitions.put(
                                                namingOnlyAlias.trim(), list);
                                    }
                                }
                                if (list.getIsoAliases() != null)
                                {
                                    String[] isoAliases = list.getIsoAliases()
                                            .split(",");
                                    for (String isoAlias : isoAliases)
                                    {
                                        this.namingIsoDefinitions.put(
                                                isoAlias.trim(), list);
                                    }
                                }
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // A bad file is logged and skipped so the remaining files still load.
                        logger.error("Error parsing stategy definition file: "
                                + fileName, e);
                    }
                }
            }
        }
        catch (IOException e)
        {
            // A failure reading the index itself aborts construction.
            throw new StrategyException("Error reading definition list file", e);
        }
    }

    public Set<Strategy2> matchStrategies(List<LegContract> contracts)
    {
        // The TreeSet orders results by id and keeps only the first strategy added for each id.
        Set<Strategy2> matches = new TreeSet<Strategy2>();
        if (contracts == null || contracts.size() == 0)
        {
            return matches;
        }
        StrategyDefinitionList definitions = findDefinition(contracts);
        if (definitions == null)
        {
            return matches;
        }
        addMatchingStrategies(definitions, contracts, matches);
        return matches;
    }

    private StrategyDefinitionList findDefinition(List<LegContract> contracts)
    {
        StrategyDefinitionList definitions = null;

        // All contracts must share the first contract's symbol; mixed symbols return null and so
        // no matches.
        String exchange = contracts.get(0).getSymbol();
        for (LegContract contract : contracts)
        {
            if (!exchange.equals(contract.getSymbol()))
            {
                return definitions;
            }
        }

        // look for strategy definition first by exchange name (symbol), then by
        // iso code
        definitions = exchangeDefinitions.get(exchange);
        if (definitions == null)
        {
            String isoCode = contracts.get(0).getIsoCode();
            // The ISO code comes from the first contract only.
            definitions = isoDefinitions.get(isoCode);
        }

        return definitions;
    }

    private void addMatchingStrategies(StrategyDefinitionList definitions,
            List<LegContract> contracts, Set<Strategy2> matches)
    {
        String exchange = contracts.get(0).getSymbol();

        for (StrategyDefinition definition : definitions.getStrategy())
        {
            // A new strategy per definition, because matchesContracts binds contracts into its
            // legs.
            Strategy2 strategy = new DefinedStrategy(exchange, definition);
            if (strategy.matchesContracts(contracts))
            {
                matches.add(strategy);
            }
        }
        for (CoveredStrategyDefinition definition : definitions
                .getCoveredStrategy())
        {
            Strategy2 strategy = new CoveredStrategy(exchange, definition);
            if (strategy.matchesContracts(contracts))
            {
                matches.add(strategy);
            }
        }
    }

    public List<Strategy2> findStrategies(String exchange, String isoCode,
            String code, boolean creationDefinitionsOnly)
    {
        List<Strategy2> strategies = new ArrayList<Strategy2>();

        // Lookup order is exchange, ISO code, then, unless creationDefinitionsOnly, the naming
        // exchange and naming ISO maps. The first list found is used even if none of its
        // strategies has this code.
        StrategyDefinitionList definitions = exchangeDefinitions.get(exchange);
        if (definitions == null)
        {
            definitions = isoDefinitions.get(isoCode);
        }
        if (definitions == null && !creationDefinitionsOnly)
        {
            definitions = namingDefinitions.get(exchange);
            if (definitions == null)
            {
                definitions = namingIsoDefinitions.get(isoCode);
            }
        }
        if (definitions == null)
        {
            return strategies;
        }

        for (StrategyDefinition strategyDef : definitions.getStrategy())
        {
            if (code.equals(strategyDef.getCode()))
            {
                // Built with the caller's exchange even when the list was found by ISO code, and
                // returned without any matchesContracts call.
                strategies.add(new DefinedStrategy(exchange, strategyDef));
            }
        }
        for (CoveredStrategyDefinition strategyDef : definitions
                .getCoveredStrategy())
        {
            if (code.equals(strategyDef.getCode()))
            {
                strategies.add(new CoveredStrategy(exchange, strategyDef));
            }
        }

        return strategies;
    }
}
